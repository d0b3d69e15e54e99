/*
 * Collects a name and ID number and posts them, with the game id and the stored user's uniqueId,
 * to the real-name server. A successful check writes isRealName and birthday back into the stored
 * user, answers the action with the server's data, sends native-heart-beat-config to native unless
 * anti-addiction is disabled, and closes. Any failure leaves the form open, showing the message in
 * the form and as a toast so the user can retry. The close button, which can be hidden, answers
 * 10017.
 */
package com.lanbero.realname.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.CheckRealNameData;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.R;
import com.lanbero.realname.RealNameActionResponse;
import com.lanbero.realname.request.RealNameAuthApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Name + ID-number form sent to the real-name server. Success is kept on the stored user and
 * starts the anti-addiction heartbeat; a refusal shows the server's message and stays open.
 */
public class RealNameAuthDialog extends Dialog {
    private final Action currentAction;
    private EditText nameEdit;
    private EditText idCardEdit;
    private TextView errorText;

    public RealNameAuthDialog(Action action) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        // Not cancelable, so back cannot dismiss it without a reply.
        setCancelable(false);
        currentAction = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_real_name);
        ((TextView) findViewById(R.id.descText)).setText(AppSDK.getInstance().getRealNameConfig().getRealNameDesc());
        nameEdit = findViewById(R.id.nameEdit);
        idCardEdit = findViewById(R.id.idCardEdit);
        errorText = findViewById(R.id.errorText);
        View closeBtn = findViewById(R.id.closeBtn);
        // isHiddenClose hides the close button, leaving a successful check as the only way out.
        boolean isHiddenClose = SafeMap.transformTo(currentAction.extra, "isHiddenClose", false);
        closeBtn.setVisibility(isHiddenClose ? View.GONE : View.VISIBLE);
        closeBtn.setOnClickListener(v -> {
            RealNameActionResponse.getInstance().replyActionError(currentAction.action, currentAction.getTag(), 10017, StrUtils.getString(10017));
            dismiss();
        });
        findViewById(R.id.submitBtn).setOnClickListener(v -> submit());
    }

    private void submit() {
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        params.put("uniqueId", userInfo == null ? null : userInfo.uniqueId);
        // Both fields are trimmed; empty values are not checked here and are left to the server.
        params.put("name", nameEdit.getText().toString().trim());
        params.put("idCard", idCardEdit.getText().toString().trim());
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new RealNameAuthApi())
                .json(params)
                .request(new OnHttpListener<HttpData<CheckRealNameData>>() {
                    @Override
                    public void onSucceed(HttpData<CheckRealNameData> result) {
                        if (result.getMeta() == null || result.getMeta().getErrCode() != 0 || result.getData() == null) {
                            // A missing meta shows the 10052 text, and a server refusal shows the
                            // server's own message.
                            showError(result.getMeta() == null ? StrUtils.getString(10052) : result.getMeta().getMessage());
                            return;
                        }
                        onVerified(result.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A network failure shows the 10051 text.
                        showError(StrUtils.getString(10051));
                    }
                });
    }

    private void showError(String message) {
        errorText.setText(message);
        Utils.showToast(message);
    }

    @SuppressWarnings("unchecked")
    private void onVerified(CheckRealNameData data) {
        // The stored user is read as a plain HashMap, so its other fields survive the write back.
        // With no stored user, the flags are not saved, but the action is still answered.
        Map<String, Object> user = Utils.getObjectByKey("userinfo", HashMap.class);
        if (user != null) {
            user.put("isRealName", data.isRealName);
            user.put("birthday", data.birthday);
            Utils.setObjectByKey("userinfo", user);
        }
        // The action is answered before the heartbeat request and before the dialog closes.
        RealNameActionResponse.getInstance().replyActionSuccess(currentAction.action, currentAction.getTag(), Utils.objectToMap(data));
        if (!AppSDK.getInstance().getAppSDKConfig().isDisableAntiAddiction) {
            RealNameActionResponse.getInstance().replyActionToNative("native-heart-beat-config", currentAction.getTag(), null);
        }
        dismiss();
    }
}
