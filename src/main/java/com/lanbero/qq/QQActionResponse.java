/*
 * Bridges game requests to the QQ SDK through one Tencent instance created at registration. It
 * reports whether QQ is installed, starts QQ login for a native code-login request, and sends
 * three kinds of shares built as Bundles of the SDK's keys. Each QQ callback goes through
 * Listener, which replies to native under a fixed reply name with the original tag. The installed
 * flag is re-read on each check and written to the SDK config. Only qq-isinstalled is answered in
 * onAction; the rest are handled in onNativeAction and replied to native.
 */
package com.lanbero.qq;

import android.os.Bundle;
import android.util.Base64;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The QQ module: installed check, login result for the user module's code login (tp app-qq), and
 * shares, each answered with the tag of its request.
 */
public class QQActionResponse extends ActionResponse {
    private Tencent tencent;

    public QQActionResponse() throws SingletonException {
        super();
    }

    public static QQActionResponse getInstance() {
        try {
            return getInstance(QQActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        // Tencent must exist before isInstalled runs, and that first call also stores the
        // installed flag in the config at registration time.
        tencent = Tencent.createInstance(AppSDK.getInstance().getAppSDKConfig().QQAppID, AppSDK.getInstance().getActContext());
        isInstalled();
        QQActionResponse instance = getInstance();
        ActionCenter.getInstance().addAction("qq-isinstalled", instance);
        ActionCenter.getInstance().addAction("native-req-action-qq-login-code", instance);
        ActionCenter.getInstance().addAction("native-qq-share-image", instance);
        ActionCenter.getInstance().addAction("native-qq-share-url-req", instance);
        ActionCenter.getInstance().addAction("native-qq-share-mini-program-req", instance);
    }

    private boolean isInstalled() {
        // Queried fresh each time, so installing or removing QQ while the game runs is picked up,
        // and the config flag follows the latest answer.
        boolean installed = tencent.isQQInstalled(AppSDK.getInstance().getActContext());
        AppSDK.getInstance().getAppSDKConfig().isQQInstalled = installed;
        return installed;
    }

    @Override
    public void onAction(Action action) {
        if ("qq-isinstalled".equals(action.action)) {
            Map<String, Object> data = new HashMap<>();
            data.put("isInstalled", isInstalled());
            replyActionSuccess(action.action, action.getTag(), data);
        }
    }

    @Override
    public void onNativeAction(Action action) {
        Map<String, Object> extra = action.extra;
        switch (action.action) {
            case "native-req-action-qq-login-code":
                // Without QQ, the login reply is an immediate 10032 error; otherwise a login
                // failure from the SDK replies with 10016.
                if (!isInstalled()) {
                    replyActionErrorToNative("native-reply-action-qq-login-code", action.getTag(), 10032, StrUtils.getString(10032));
                    return;
                }
                tencent.login(AppSDK.getInstance().getActContext(), "all", new Listener("native-reply-action-qq-login-code", action.getTag(), 10016));
                break;
            case "native-qq-share-image": {
                Bundle params = new Bundle();
                // Each share case sets its own req_type and fields, then share() adds the common
                // title, summary, app name and scene.
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", imagePath(extra));
                share(params, extra, action.getTag(), "native-reply-qq-share-image");
            }
            break;
            case "native-qq-share-url-req": {
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("targetUrl", SafeMap.transformTo(extra, "url", null));
                params.putString("imageLocalUrl", imagePath(extra));
                share(params, extra, action.getTag(), "native-qq-share-url-reply");
            }
            break;
            case "native-qq-share-mini-program-req": {
                Bundle params = new Bundle();
                params.putInt("req_type", 7);
                params.putString("mini_program_appid", SafeMap.transformTo(extra, "miniAppID", null));
                params.putString("mini_program_path", SafeMap.transformTo(extra, "miniPath", null));
                params.putString("targetUrl", SafeMap.transformTo(extra, "webpageUrl", null));
                params.putString("summary", SafeMap.transformTo(extra, "description", null));
                params.putString("imageLocalUrl", imagePath(extra));
                share(params, extra, action.getTag(), "native-qq-share-mini-program-reply");
            }
            break;
        }
    }

    private void share(Bundle params, Map<String, Object> extra, int tag, String replyName) {
        params.putString("title", SafeMap.transformTo(extra, "title", null));
        // Bundle.putString keeps the key even for a null value, so for the mini-program share,
        // which always sets summary from description, desc is never used.
        if (!params.containsKey("summary")) {
            params.putString("summary", SafeMap.transformTo(extra, "desc", null));
        }
        params.putString("appName", SafeMap.transformTo(extra, "from", null));
        // scene defaults to 0 and is sent as cflag.
        params.putInt("cflag", SafeMap.transformTo(extra, "scene", 0));
        tencent.shareToQQ(AppSDK.getInstance().getActContext(), params, new Listener(replyName, tag, 10041));
    }

    /**
     * imagePath, or imgBase64 written to a file in the cache.
     */
    private static String imagePath(Map<String, Object> extra) {
        // Base64 data wins over imagePath when both are given.
        String imgBase64 = SafeMap.transformTo(extra, "imgBase64", null);
        if (imgBase64 == null) {
            return SafeMap.transformTo(extra, "imagePath", null);
        }
        // The millisecond timestamp in the name gives each shared image its own file in the cache
        // directory.
        File file = new File(AppSDK.getInstance().getActContext().getCacheDir(), "qq_share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(imgBase64, Base64.DEFAULT));
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Bad Base64 or a write error returns null, and the share is still sent with no local
            // image.
            return null;
        }
    }

    /**
     * Hands QQ's result on under replyName: a login's result in extra with tp app-qq, an error
     * with errorCode, a cancel with 10017.
     */
    private class Listener implements IUiListener {
        private final String replyName;
        private final int tag;
        private final int errorCode;

        Listener(String replyName, int tag, int errorCode) {
            this.replyName = replyName;
            this.tag = tag;
            this.errorCode = errorCode;
        }

        @Override
        public void onComplete(Object response) {
            Map<String, Object> data = new HashMap<>();
            if (response instanceof JSONObject) {
                JSONObject json = (JSONObject) response;
                // Every top-level field of QQ's JSON answer is copied as is; any other response
                // type gives a map with only tp.
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.opt(key));
                }
            }
            // tp is set last, so it overwrites any tp field from QQ.
            data.put("tp", "app-qq");
            replyActionToNative(replyName, tag, data);
        }

        @Override
        public void onError(UiError error) {
            // The message joins the code's StrUtils text and QQ's own error text with a colon.
            replyActionErrorToNative(replyName, tag, errorCode, StrUtils.getString(errorCode) + ":" + error.errorMessage);
        }

        @Override
        public void onCancel() {
            // A cancel answers 10017 whichever error code this listener was made with.
            replyActionErrorToNative(replyName, tag, 10017, StrUtils.getString(10017));
        }
    }
}
