/*
 * Bridges SDK actions to the WeChat OpenSDK. registerAction creates and registers the IWXAPI, then
 * subscribes this singleton to the JS and native action names. Code, share and mini-program
 * requests go out through api.sendReq. WeChat's answers come back as the native-reply-we-entry-*
 * actions, which are sent on under the caller's reply name with the tag remembered when the
 * request went out. Only one code tag and one share reply and tag are kept, so a second request
 * made before the first answer replaces the first's.
 */
package com.lanbero.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The WeChat module: login codes, shares and mini programs through the WeChat OpenSDK. WeChat
 * answers through WXEntryActivity; those answers go back with the tag of the pending request.
 */
public class WechatActionResponse extends ActionResponse {
    private static final String TAG = "WechatActionResponse";
    /**
     * Null until registerAction runs, and the action handlers all reach it through isInstalled, so
     * registerAction must come first.
     */
    private IWXAPI api;
    /**
     * Tag of the latest native-wx-getcode request; the code answer goes back under it. Starts at
     * 0.
     */
    private int codeTag = 0;
    /**
     * Tag of the latest share request, used together with shareReply.
     */
    private int shareTag = 0;
    /**
     * The name the pending share's answer goes back under; null when no share waits.
     */
    private String shareReply = null;

    /**
     * SingletonException comes from the ActionResponse base; code gets the shared instance through
     * getInstance.
     */
    public WechatActionResponse() throws SingletonException {
        super();
    }

    /**
     * Returns null instead of throwing when the base class cannot supply the instance.
     */
    public static WechatActionResponse getInstance() {
        try {
            return getInstance(WechatActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        String appId = AppSDK.getInstance().getAppSDKConfig().WeChatAppID;
        // Built on the current activity context with WeChatAppID from the SDK config; the false
        // argument turns off signature checking.
        api = WXAPIFactory.createWXAPI(AppSDK.getInstance().getActContext(), appId, false);
        api.registerApp(appId);
        // Called once here so the config's isWeChatInstalled flag is set at start, before any
        // action asks.
        isInstalled();
        WechatActionResponse instance = getInstance();
        // The same instance serves all nine names. onAction's switch covers the two plain names,
        // and onNativeAction's switch covers the seven native- names.
        ActionCenter.getInstance().addAction("wx-isinstalled", instance);
        ActionCenter.getInstance().addAction("wx-jump-miniprogram", instance);
        ActionCenter.getInstance().addAction("native-wx-getcode", instance);
        ActionCenter.getInstance().addAction("native-wx-share-img", instance);
        ActionCenter.getInstance().addAction("native-wx-share-img-by-path", instance);
        ActionCenter.getInstance().addAction("native-wx-share-url-req", instance);
        ActionCenter.getInstance().addAction("native-wx-share-miniprogram-req", instance);
        ActionCenter.getInstance().addAction("native-reply-we-entry-getcode", instance);
        ActionCenter.getInstance().addAction("native-reply-we-entry-share", instance);
    }

    /**
     * Asks WeChat afresh on each call and copies the answer into the SDK config, so the config
     * holds the latest check.
     */
    private boolean isInstalled() {
        boolean installed = api.isWXAppInstalled();
        AppSDK.getInstance().getAppSDKConfig().isWeChatInstalled = installed;
        return installed;
    }

    @Override
    public void onAction(Action action) {
        switch (action.action) {
            // Answers with isInstalled true or false and has no error path.
            case "wx-isinstalled": {
                Map<String, Object> data = new HashMap<>();
                data.put("isInstalled", isInstalled());
                replyActionSuccess(action.action, action.getTag(), data);
            }
            break;
            case "wx-jump-miniprogram": {
                // Error 10011 when WeChat is missing, before any request is built.
                if (!isInstalled()) {
                    replyActionError(action.action, action.getTag(), 10011, StrUtils.getString(10011));
                    return;
                }
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                // SafeMap gives the default's type: missing keys become empty strings and type 0,
                // so a request with no extra still goes out.
                req.userName = SafeMap.transformTo(action.extra, "wechatID", "");
                req.path = SafeMap.transformTo(action.extra, "path", "");
                req.miniprogramType = SafeMap.transformTo(action.extra, "type", 0);
                req.extData = SafeMap.transformTo(action.extra, "from", "");
                // Success here only means WeChat accepted the launch request; nothing waits for a
                // later result.
                if (api.sendReq(req)) {
                    replyActionSuccess(action.action, action.getTag());
                } else {
                    replyActionError(action.action, action.getTag(), 10041, StrUtils.getString(10041));
                }
            }
            break;
        }
    }

    @Override
    public void onNativeAction(Action action) {
        switch (action.action) {
            case "native-wx-getcode": {
                if (!isInstalled()) {
                    // The error goes under native-reply-wx-getcode, the same name the code answer
                    // later uses, not under the request name.
                    replyActionErrorToNative("native-reply-wx-getcode", action.getTag(), 10011, StrUtils.getString(10011));
                    return;
                }
                // Remembered for the answer that arrives later as native-reply-we-entry-getcode; a
                // second request before that answer overwrites it.
                codeTag = action.getTag();
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "hsdk";
                // The send result is only logged, so a refused request gets no reply here.
                sendReq(req);
            }
            break;
            case "native-wx-share-img":
            // Both names take the same path. bitmapOf picks an in-memory bitmap, base64 or a file
            // path from the extra, whichever comes first.
            case "native-wx-share-img-by-path":
                share(action, "native-reply-wx-share", imageMessage(action.extra));
                break;
            case "native-wx-share-url-req":
                share(action, "native-wx-share-url-reply", urlMessage(action.extra));
                break;
            case "native-wx-share-miniprogram-req":
                share(action, "native-wx-share-miniprogram-reply", miniProgramMessage(action.extra));
                break;
            case "native-reply-we-entry-getcode": {
                // Answers under the remembered codeTag and carries the entry's extra and meta
                // unchanged. codeTag is not reset afterwards.
                Action reply = new Action("native-reply-wx-getcode", codeTag, action.extra);
                reply.meta = action.meta;
                replyActionToNative(reply);
            }
            break;
            case "native-reply-we-entry-share": {
                // A share answer with no pending share is dropped.
                if (shareReply == null) {
                    return;
                }
                Action reply = new Action(shareReply, shareTag, action.extra);
                reply.meta = action.meta;
                // Cleared before replying, so each pending share is answered once.
                shareReply = null;
                replyActionToNative(reply);
            }
            break;
        }
    }

    /**
     * Sends the message to the scene given (0 friends, 1 moments, 2 favourites); its answer comes
     * back through WXEntryActivity under replyName.
     */
    private void share(Action action, String replyName, WXMediaMessage message) {
        if (!isInstalled()) {
            replyActionErrorToNative(replyName, action.getTag(), 10011, StrUtils.getString(10011));
            return;
        }
        // A null message means the builder found no image, url or userName, which gives error
        // 10000.
        if (message == null) {
            replyActionErrorToNative(replyName, action.getTag(), 10000, StrUtils.getString(10000));
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The reply name plus the current time in milliseconds, so shares sent in different
        // milliseconds get distinct transactions.
        req.transaction = replyName + System.currentTimeMillis();
        req.message = message;
        // The scene is 0 when the extra has none.
        req.scene = SafeMap.transformTo(action.extra, "scene", 0);
        // Set before sending so the entry answer can find them; this replaces any share still
        // waiting.
        shareReply = replyName;
        shareTag = action.getTag();
        sendReq(req);
    }

    private void sendReq(BaseReq req) {
        // The boolean from api.sendReq is only logged and never reaches the caller.
        Log.d(TAG, req.getClass().getSimpleName() + " sent=" + api.sendReq(req));
    }

    /**
     * Tries bitmap, then imgBase64, then imagePath. Returns null when none is given or when
     * BitmapFactory cannot decode the data.
     */
    private static Bitmap bitmapOf(Map<String, Object> extra) {
        Bitmap bitmap = SafeMap.transformTo(extra, "bitmap", null);
        if (bitmap != null) {
            return bitmap;
        }
        String imgBase64 = SafeMap.transformTo(extra, "imgBase64", null);
        if (imgBase64 != null) {
            byte[] bytes = Base64.decode(imgBase64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        String imagePath = SafeMap.transformTo(extra, "imagePath", null);
        return imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
    }

    private static WXMediaMessage withThumb(WXMediaMessage message, Bitmap bitmap) {
        if (bitmap != null) {
            // The thumb is a 120x120 scaled copy, so the source bitmap's aspect ratio is not kept.
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
        }
        return message;
    }

    private static WXMediaMessage imageMessage(Map<String, Object> extra) {
        Bitmap bitmap = bitmapOf(extra);
        // No image means no message, which share turns into error 10000.
        if (bitmap == null) {
            return null;
        }
        return withThumb(new WXMediaMessage(new WXImageObject(bitmap)), bitmap);
    }

    private static WXMediaMessage urlMessage(Map<String, Object> extra) {
        String url = SafeMap.transformTo(extra, "url", null);
        // url is the only required key; title and desc default to empty, and the thumb is added
        // only if a bitmap is found.
        if (url == null) {
            return null;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = SafeMap.transformTo(extra, "title", "");
        message.description = SafeMap.transformTo(extra, "desc", "");
        return withThumb(message, bitmapOf(extra));
    }

    private static WXMediaMessage miniProgramMessage(Map<String, Object> extra) {
        String userName = SafeMap.transformTo(extra, "userName", null);
        // userName is required; every other field defaults to an empty string or 0.
        if (userName == null) {
            return null;
        }
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.userName = userName;
        miniProgram.path = SafeMap.transformTo(extra, "miniPath", "");
        miniProgram.webpageUrl = SafeMap.transformTo(extra, "webpageUrl", "");
        miniProgram.miniprogramType = SafeMap.transformTo(extra, "miniprogramType", 0);
        miniProgram.disableforward = SafeMap.transformTo(extra, "disableForward", 0);
        // withShareTicket is read as an int, and only 1 turns it on; disableForward is passed
        // through as the int given.
        miniProgram.withShareTicket = SafeMap.transformTo(extra, "withShareTicket", 0) == 1;
        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = SafeMap.transformTo(extra, "title", "");
        message.description = SafeMap.transformTo(extra, "description", "");
        return withThumb(message, bitmapOf(extra));
    }
}
