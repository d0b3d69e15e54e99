/*
 * Receives the WeChat SDK's callbacks and relays them to the native side through
 * WechatActionResponse. On creation, and again for each new intent, an API object built with the
 * configured WeChat app id parses the intent and calls onResp back on this activity. onResp
 * branches on the command type. Login replies return either the authorization code or an error
 * code, share replies map each error code to a reply, and mini program launch replies are only
 * logged. Whichever branch runs, the activity then finishes.
 */
package com.lanbero.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.wechat.WechatActionResponse;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    /**
     * Maps a WeChat error code to a short label that is used in the login failure log; for
     * example, ERR_USER_CANCEL gives USER_CANCEL.
     */
    private String getLoginResult(int code) {
        if (code == BaseResp.ErrCode.ERR_OK) {
            return "OK";
        } else if (code == BaseResp.ErrCode.ERR_COMM) {
            return "COMM";
        } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
            return "USER_CANCEL";
        } else if (code == BaseResp.ErrCode.ERR_SENT_FAILED) {
            return "SENT_FAILED";
        } else if (code == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            return "AUTH_DENIED";
        } else if (code == BaseResp.ErrCode.ERR_UNSUPPORT) {
            return "UNSUPPORT";
        } else if (code == BaseResp.ErrCode.ERR_BAN) {
            return "BAN";
        }
        // Any code not listed above gives an empty label.
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per activity instance; onNewIntent reuses it for later intents.
        api = WXAPIFactory.createWXAPI(this, AppSDK.getInstance().getAppSDKConfig().WeChatAppID, false);
        // A failure while parsing the launch intent is printed and not rethrown.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this one, then lets the SDK
        // parse it and call onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests that WeChat sends to this app are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The command type decides which reply key is used and which codes can be sent.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            //登录回调
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // On success, the authorization code goes back under the getcode key, with tp set to
            // app-we.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Map<String, Object> respData = new HashMap<>();
                respData.put("code", resp.code);
                respData.put("tp", "app-we");
                // If no WechatActionResponse instance exists, requireNonNull throws a
                // NullPointerException here.
                Objects.requireNonNull(WechatActionResponse.getInstance()).replyActionToNative("native-reply-we-entry-getcode", 0, respData);
            } else {
                // A ban is reported as 10045. Every other failure, including a user cancel, is
                // reported as 10020. The message text is looked up by the same number.
                if (baseResp.errCode == BaseResp.ErrCode.ERR_BAN) {
                    Objects.requireNonNull(WechatActionResponse.getInstance()).replyActionErrorToNative("native-reply-we-entry-getcode", 0, 10045, StrUtils.getString(10045));
                } else {
                    Objects.requireNonNull(WechatActionResponse.getInstance()).replyActionErrorToNative("native-reply-we-entry-getcode", 0, 10020, StrUtils.getString(10020));
                }
                // Each login failure is also logged with the label from getLoginResult; for
                // example, ERR_AUTH_DENIED logs AUTH_DENIED.
                HTLogUtils.htlogLoginFail("wechat", getLoginResult(baseResp.errCode), WechatActionResponse.getInstance());
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            //分享回调
            Log.d(TAG, "resp.errCode =" + baseResp.errCode);
            // Share results map as follows: user cancel gives 10037, auth denied gives 10038, send
            // failed gives 10039, success gives a plain success reply, and anything else gives
            // 10041.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Objects.requireNonNull(WechatActionResponse.getInstance()).replyActionErrorToNative("native-reply-we-entry-share", 0, 10037, StrUtils.getString(10037));
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                Objects.requireNonNull(WechatActionResponse.getInstance()).replyActionErrorToNative("native-reply-we-entry-share", 0, 10038, StrUtils.getString(10038));
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                Objects.requireNonNull(WechatActionResponse.getInstance()).replyActionErrorToNative("native-reply-we-entry-share", 0, 10039, StrUtils.getString(10039));
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Objects.requireNonNull(WechatActionResponse.getInstance()).replyActionNativeSuccess("native-reply-we-entry-share", 0, null);
            } else {
                Objects.requireNonNull(WechatActionResponse.getInstance()).replyActionErrorToNative("native-reply-we-entry-share", 0, 10041, StrUtils.getString(10041));
            }

        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            //手动拉起小程序回调
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            // A mini program launch result is only logged; nothing is sent to the native side.
            Log.d(TAG, "launchMiniProResp" + launchMiniProResp.extMsg);
        }
        // Reached for every response type, so the activity closes once WeChat has answered.
        finish();
    }
}
