/*
 * Shows the anti-addiction alert as a non-cancelable dialog whose single-button or two-button
 * layout is picked from the alert's buttonTp, and turns each button press into replies through the
 * shared RealNameActionResponse instance. The constructor stores the action and alert, which
 * onCreate and the click listener read later. Replies use the stored action's tag, and when the
 * alert's from value is 1 the exit, OK, switch account and close buttons also send
 * native-pay-real-auth-reply errors to native code.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.realname.R;
import com.lanbero.realname.RealNameActionResponse;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionDialog extends Dialog {

    private ImageView closeBtn;
    private TextView titleText;
    private View twoBtnView;
    private View oneBtnView;
    private TextView switchAcount;
    private TextView exitGame;
    private TextView okBtn;
    private TextView descText;
    private AlertInfo alertInfo = null;
    private Action currentAction = null;

    /**
     * Shared by all four buttons. Every branch except switch account falls through to the dismiss
     * at the end; switch account dismisses before its native reply and returns, and an unknown
     * view id returns without dismissing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Exit game replies game_addiction_quit with 10071, and for from 1 the native reply
            // also carries 10071.
            if (view.getId() == R.id.exitGame) {
                if(currentAction != null ) {
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_quit", currentAction.getTag(), 10071, StrUtils.getString(10071));
                    if(alertInfo != null && alertInfo.getFrom() == 1) {
                        RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply", currentAction.getTag(), 10071, StrUtils.getString(10071));
                    }
                }

            } else if (view.getId() == R.id.okBtn) {
                // OK first replies 10017 to the stored action, when there is one. For a from other
                // than 1, buttonTp 0 also sends game_addiction_quit; for from 1, a payId of 10054
                // first asks native code to show real-name auth with its close button visible,
                // then the native reply carries 10091.
                if(currentAction != null ) {
                    RealNameActionResponse.getInstance().replyActionError(currentAction.action, currentAction.getTag(), 10017, StrUtils.getString(10017));
                }
                if(alertInfo != null ) {
                    if(alertInfo.getFrom() != 1) {
                        if (alertInfo.getButtonTp() == 0 && currentAction != null) {
                            RealNameActionResponse.getInstance().replyActionError("game_addiction_quit", currentAction.getTag(), 10071, StrUtils.getString(10071));
                        } else if (alertInfo.getButtonTp() == 2) {
                            dismiss();
                        }
                    } else {
                        if(alertInfo.getPayId() == 10054) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("isHiddenClose", false);
                            RealNameActionResponse.getInstance().replyActionToNative("native-show-real-name-auth", 0, params);
                        }
                        if(currentAction != null) {
                            RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply", currentAction.getTag(), 10091, StrUtils.getString(10091));
                        }
                    }
                }
            } else if(view.getId() == R.id.switchAcount) {
                // Switch account replies game_addiction_switch_account with 10072; the return
                // skips the dismiss at the end, since this branch has already dismissed.
                if(currentAction != null ) {
                    RealNameActionResponse.getInstance().replyActionError("game_addiction_switch_account", currentAction.getTag(), 10072, StrUtils.getString(10072));
                }
                dismiss();
                if(alertInfo != null && alertInfo.getFrom() == 1 && currentAction != null) {
                    RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply", currentAction.getTag(), 10091, StrUtils.getString(10091));
                }
                return;
            } else if (view.getId() == R.id.closeBtn) {
                // Close is only made visible for buttonTp 2; it replies 10017 like OK, without the
                // quit or real-name follow-ups.
                if(currentAction != null ) {
                    RealNameActionResponse.getInstance().replyActionError(currentAction.action, currentAction.getTag(), 10017, StrUtils.getString(10017));
                    if(alertInfo != null && alertInfo.getFrom() == 1) {
                        RealNameActionResponse.getInstance().replyActionErrorToNative("native-pay-real-auth-reply", currentAction.getTag(), 10091, StrUtils.getString(10091));
                    }
                }
            } else {
                return;
            }

            dismiss();
        }
    };

    /**
     * setCancelable(false) keeps back presses and outside touches from closing the dialog, so only
     * the listener's dismiss calls close it.
     */
    public AntiAddictionDialog(Action act, AlertInfo alertInfo) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        setCancelable(false);
        this.alertInfo = alertInfo;
        currentAction = act;
    }

    /**
     * Builds the view when the dialog is first shown; the buttons are looked up inside their
     * containers, so the layout must nest switchAcount and exitGame in twoBtnView and okBtn in
     * oneBtnView.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_anti_addiction);

        closeBtn = findViewById(R.id.closeBtn);
        twoBtnView = findViewById(R.id.twoBtnView);
        oneBtnView = findViewById(R.id.oneBtnView);
        titleText = findViewById(R.id.titleText);
        switchAcount = twoBtnView.findViewById(R.id.switchAcount);
        exitGame = twoBtnView.findViewById(R.id.exitGame);
        okBtn = oneBtnView.findViewById(R.id.okBtn);
        if(alertInfo != null) {
            // The close button shows only for buttonTp 2; with no alert it keeps its layout
            // visibility.
            if (alertInfo.getButtonTp() == 2) {
                closeBtn.setVisibility(View.VISIBLE);
            } else {
                closeBtn.setVisibility(View.GONE);
            }
        }
        descText = findViewById(R.id.descText);

        // For any other buttonTp, or no alert info, both containers keep their layout visibility
        // and the texts stay unset.
        switch (alertInfo == null ? -1 : alertInfo.getButtonTp()) {
            // buttonTp 0 and 2 show only the OK button, while 1 shows the switch account and exit
            // buttons.
            case 0:
            case 2: {
                twoBtnView.setVisibility(View.GONE);
                oneBtnView.setVisibility(View.VISIBLE);
                descText.setText(alertInfo.getMsg());
                titleText.setText(alertInfo.getTitle());
            } break;
            case 1: {
                twoBtnView.setVisibility(View.VISIBLE);
                oneBtnView.setVisibility(View.GONE);
                descText.setText(alertInfo.getMsg());
                titleText.setText(alertInfo.getTitle());
            } break;
        }


        // Listeners go on all four buttons whatever container is hidden; a hidden view receives no
        // clicks.
        exitGame.setOnClickListener(clickListener);
        switchAcount.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);
        okBtn.setOnClickListener(clickListener);
    }
}
