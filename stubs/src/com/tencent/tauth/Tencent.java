package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * Stand-in for the QQ SDK (a sign-in service; the QQ app is not rebuilt). The installed check asks
 * the device for the QQ app; login answers, a moment later as the QQ app would, with a login
 * result made for the app id (openid of this device, access_token = MD5 of "qq:appId:openid");
 * a share is accepted when its required fields are there and refused otherwise.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            main.post(() -> listener.onError(new UiError(-6, "QQ未安装")));
            return;
        }
        String openid = md5("openid:" + appId + ":" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        main.post(() -> {
            try {
                JSONObject result = new JSONObject();
                result.put("openid", openid);
                result.put("access_token", md5("qq:" + appId + ":" + openid));
                result.put("expires_in", 7776000);
                listener.onComplete(result);
            } catch (Exception e) {
                listener.onError(new UiError(-1, e.toString()));
            }
        });
    }

    /**
     * req_type 5 (image) needs imageLocalUrl; 1 (url) needs targetUrl and title; 7 (mini program)
     * needs those and mini_program_appid.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt("req_type", 1);
        boolean url = params.getString("targetUrl") != null && params.getString("title") != null;
        boolean accepted = type == 5 ? params.getString("imageLocalUrl") != null
                : type == 7 ? url && params.getString("mini_program_appid") != null : url;
        main.post(() -> {
            if (!isQQInstalled(activity)) {
                listener.onError(new UiError(-6, "QQ未安装"));
            } else if (accepted) {
                listener.onComplete(new JSONObject());
            } else {
                listener.onError(new UiError(-5, "分享参数不完整"));
            }
        });
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
