/*
 * Handles only native-start-onekey-auth from other modules. A new OneKeyAuth, bound to the current
 * activity, asks for a login token. Either outcome goes back as native-reply-start-onekey-auth
 * with the request's tag: the token and tp on success, or code 10029 on failure.
 */
package com.lanbero.onekey;

import com.carrier.auth.OneKeyAuth;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The one-key login module: asks the carrier for this phone's number token and hands it to the
 * user module as native-reply-start-onekey-auth (tp app-one-key-mobile), or 10029 when one-key
 * can't be had.
 */
public class OneKeyActionResponse extends ActionResponse {
    private static final String TAG = "OneKeyActionResponse";

    public OneKeyActionResponse() throws SingletonException {
        super();
    }

    public static OneKeyActionResponse getInstance() {
        try {
            return getInstance(OneKeyActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        // Only the native request is registered, so onAction below has nothing to handle.
        ActionCenter.getInstance().addAction("native-start-onekey-auth", getInstance());
    }

    @Override
    public void onAction(Action action) {
    }

    @Override
    public void onNativeAction(final Action action) {
        if (!"native-start-onekey-auth".equals(action.action)) {
            return;
        }
        new OneKeyAuth(AppSDK.getInstance().getActContext()).getLoginToken(new OneKeyAuth.TokenListener() {
            @Override
            public void onSuccess(String token) {
                Map<String, Object> extra = new HashMap<>();
                extra.put("token", token);
                // tp names the login type, which HTLogUtils.convertTpToLoginType turns into
                // "onekey".
                extra.put("tp", "app-one-key-mobile");
                replyActionToNative("native-reply-start-onekey-auth", action.getTag(), extra);
            }

            @Override
            public void onFailure(String message) {
                // The carrier's failure text is only logged, and only while logging is on; the
                // reply carries the fixed 10029 message.
                Log.d(TAG, "一键登录不可用: " + message);
                replyActionErrorToNative("native-reply-start-onekey-auth", action.getTag(), 10029, StrUtils.getString(10029));
            }
        });
    }
}
