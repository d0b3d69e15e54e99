/*
 * Turns the phone-and-SMS-code form it inherits into the SDK's login screen. A code submit becomes
 * a code login under the dialog's own action name and tag, and closing answers that action with
 * error 10017. onCreate restyles the form from the SDK's LoginConfig. One shared listener routes
 * the back, visitor, WeChat and QQ taps to native actions under the same tag, and all but back
 * first need the agreement box ticked.
 */
package com.lanbero.user.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.utils.AgreementDialog;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.user.R;
import com.lanbero.user.UserActionResponse;
import com.lanbero.user.UserLogin;

import java.util.HashMap;

/**
 * The SDK's login dialog: the phone number + SMS code form of MobileLoginDialog, but it logs in
 * (under the dialog's action) where that one binds, and offers the other logins below it.
 */
public class LoginDialog extends MobileLoginDialog {
    /**
     * Kept for the listener, which builds its native replies from this action's tag and extra.
     */
    private final Action loginAction;

    public LoginDialog(final Action action, String dialogType) {
        super(action, new MobileInterface() {
            @Override
            public void onMobileLogin(HashMap<String, Object> params) {
                // Rebuilds the action with the form's params as its extra, so the code login
                // answers under the original action name and tag.
                UserLogin.handleCodeLogin(new Action(action.action, action.getTag(), params));
            }

            @Override
            public void onCloseClick() {
                // Clears UserLogin's shown flag, then answers the pending login action with error
                // 10017.
                UserLogin.isLoginDialogShow = false;
                UserActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10017, StrUtils.getString(10017));
            }
        });
        this.loginAction = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginConfig config = AppSDK.getInstance().getLoginConfig();
        ((TextView) findViewById(R.id.loginBtn)).setText("登录");
        // The agreement box starts ticked or not, as the login config says.
        setAgreeCheck(config.isAgreeChecked());
        findViewById(R.id.closeImg).setVisibility(config.isDialogHiddenClose() ? View.GONE : View.VISIBLE);
        View backImg = findViewById(R.id.backImg);
        // INVISIBLE rather than GONE keeps the back button's space in the layout while it is
        // hidden.
        backImg.setVisibility(config.isShowBack() ? View.VISIBLE : View.INVISIBLE);
        // Back shares the listener with the other login entries, and it is handled there before
        // the agreement check.
        backImg.setOnClickListener(otherLoginListener);
        findViewById(R.id.otherLoginView).setVisibility(config.isShowOtherLoginView() ? View.VISIBLE : View.GONE);
        findViewById(R.id.visitorLogin).setOnClickListener(otherLoginListener);
        findViewById(R.id.wechatLogin).setOnClickListener(otherLoginListener);
        findViewById(R.id.qqLogin).setOnClickListener(otherLoginListener);
    }

    /**
     * Back returns to one-key login; the other entries ask the module that gives their login.
     * Each needs the agreement ticked first.
     */
    private final View.OnClickListener otherLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back needs no agreement: it closes this dialog and asks native to start one-key auth
            // with the original tag and extra.
            if (v.getId() == R.id.backImg) {
                dismiss();
                UserActionResponse.getInstance().replyActionToNative("native-start-onekey-auth", loginAction.getTag(), loginAction.extra);
                return;
            }
            // Without the tick, any entry opens the agreement dialog and stops. Tapping Agree
            // there only ticks the box, so the user must tap the entry again.
            if (!getIsChecked()) {
                new AgreementDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.Agree) {
                            setAgreeCheck(true);
                        }
                    }
                }).show();
                return;
            }
            // Visitor login passes the action's extra on, while WeChat and QQ send only the tag.
            // This dialog stays open in all three cases.
            if (v.getId() == R.id.visitorLogin) {
                UserActionResponse.getInstance().replyActionToNative("native-user-visitorlogin", loginAction.getTag(), loginAction.extra);
            } else if (v.getId() == R.id.wechatLogin) {
                UserActionResponse.getInstance().replyActionToNative("native-wx-getcode", loginAction.getTag(), null);
            } else if (v.getId() == R.id.qqLogin) {
                UserActionResponse.getInstance().replyActionToNative("native-req-action-qq-login-code", loginAction.getTag(), null);
            }
        }
    };
}
