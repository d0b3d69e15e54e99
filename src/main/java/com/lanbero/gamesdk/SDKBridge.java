/*
 * Bridges a Cocos2d-x JavaScript game and the native AppSDK through Action messages. Native
 * callers build an Action with tag 1 and a parameter map, park their ActionCallback in
 * nativeAction under the action name, and hand the Action to AppSDK.sendActionFromNative. SDK
 * replies come back through the ActionHandler registered in initByConfig, and onAction routes each
 * one to the waiting callback, to the push callback, or to JavaScript via callJS. Messages from
 * JavaScript enter receiveMsgFromHSDK as JSON and are answered here, passed to AdvBridge, or
 * forwarded to AppSDK on the UI thread. Log reports made before the SDK signals game-init are held
 * in logList and flushed once sdkInit turns true, so initByConfig must run before any reply or
 * flushed log can arrive.
 */
package com.lanbero.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.ActionHandler;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.gamesdk.common.beans.SwitchData;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.meta.android.mpg.cm.CmEntry;
import com.meta.android.mpg.cm.api.InitCallback;
import com.meta.android.mpg.cm.api.VideoShowListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Every member is static, so nativeAction, logList and sdkInit are shared by all callers in the
 * process.
 */
public class SDKBridge {

    /**
     * Scene codes for the scene argument of the WeChat share methods; the same 0, 1 and 2 values
     * are noted beside each scene entry in those methods.
     */
    public static final int WECHAT_SHARE_FRIENDS = 0;//微信分享， 分享给好友
    public static final int WECHAT_SHARE_CIRCLE_OF_FRIENDS = 1;//微信分享， 分享朋友圈
    public static final int WECHAT_SHARE_COLLECT = 2;// 微信分享：分享收藏
    /**
     * Holds logs queued by reportLog and reportLogs while sdkInit is false. reportCacheLogs sends
     * and empties it, and reportLogs may drain it into the caller's list. Because it is public,
     * outside code works on the same list.
     */
    public static final List<HTLog> logList = new ArrayList<>();


    /**
     * Action names that receiveMsgFromHSDK answers itself instead of forwarding to AppSDK;
     * REQ_ACTION_SHOW_AD_233 is also the name carried by the ad event messages show233Ad sends
     * back to JavaScript.
     */
    public static final String REQ_ACTION_SHOW_AD_233 = "show_ad_233";
    public static final String REQ_ACTION_GET_APP_CHANNEL = "get_app_channel";
    public static final String REQ_ACTION_GET_IS_MOBILE_LOGIN = "get_is_mobile_login";
    public static final String REQ_ACTION_GET_PLACEMENT_ID = "get_placement_id";

    private static final String TAG = "SDKBridge";

    // 收到 game-init 后置为 true，之前的日志先缓存
    private static volatile boolean sdkInit = false;

    /**
     * Pending callbacks keyed by action name, so only one callback per name is held: a second
     * request with the same name before its reply replaces the first. onAction removes most
     * entries after one reply, but start_recorder and download_file stay until stop_recorder or
     * download_end is handled.
     */
    private static final HashMap<String, ActionCallback> nativeAction = new HashMap<>();

    /**
     * 支付宝支付
     *
     * @param orderInfo String 支付宝订单数据
     * @param handler   HSDKHandler
     */
    public static void aliPay(String orderInfo, ActionCallback handler) {

        // Same request pattern as the other tag-1 calls here: the parameters go into extra, the
        // handler is registered under the action name before sending so that a fast reply already
        // finds it, and then the Action is passed to AppSDK.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("orderInfo", orderInfo); // 支付宝订单信息

        Action action = new Action("ali-pay", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 用户绑定平台登录
     *
     * @param bindType 平台用户登录标识
     * @param handler  请求回调
     */
    public static void bindPlatform(String bindType, ActionCallback handler) {

        // The user-bind-platform reply reaches handler through onAction, which then drops the
        // registration.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("bindType", bindType);

        Action action = new Action("user-bind-platform", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 调用HSDK 方法，通过 Bridge 代理调用转发请求
     *
     * @param js String 要执行的JS代码
     */
    private static void callHSDK(String js) {
        // The script must be evaluated on the Cocos2d-x GL thread, so it takes two hops: first to
        // the main looper, then onto the GL thread through the activity.
        Log.d(TAG, "SDK 调用 HSDK :" + js);

        Runnable runnable = () -> {
            // The activity is read when the runnable runs, not when callHSDK is called; only an
            // AppActivity can queue the script with runOnGLThread, and for any other activity the
            // script is dropped without a log.
            Activity act = AppSDK.getInstance().getActContext();

            if (act instanceof AppActivity) {
                AppActivity cAct = (AppActivity) act;
                cAct.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(js));
            }
        };

        // This short-lived thread only posts the runnable to the main looper, so the hop works
        // from any calling thread; the script itself runs later on the GL thread.
        new Thread() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }.start();
    }

    public static void callJS(Action action) {
        // actionToMessage turns the Action into script text; when it returns null, nothing is sent
        // to JavaScript.
        String js = AppSDK.getInstance().actionToMessage(action);
        if (js != null) {
            SDKBridge.callHSDK(js);
        }
    }

    /**
     * 检查开关开关状态
     *
     * @param nickName 用户昵称
     * @param switches 开关列表
     * @param handler  HSDKHandler
     */
    public static void checkSwitches(String nickName, ArrayList<SwitchData> switches, ActionCallback handler) {
        // Packs the nickname and switch list into the map form and delegates, so both overloads
        // send the same get-check-switchs action.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("nickName", nickName);
        extra.put("switches", switches);

        checkSwitches(extra, handler);
    }


    public static void checkSwitches(HashMap<String, Object> extra, ActionCallback handler) {
        // Callers of this overload supply the map directly, and its keys are sent as given.
        Action action = new Action("get-check-switchs", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 下载文件，下载进度及状态通过Handler回调
     *
     * @param downloadUrl  String
     * @param saveFile     String
     * @param md5          String
     * @param isInstallApk Boolean
     * @param handler      HSDKHandler
     */
    public static void downloadFile(String downloadUrl, String saveFile, String md5, boolean isInstallApk, ActionCallback handler) {
        // onAction leaves the download_file entry in place after each reply, so repeated replies
        // under that name reach the same handler. It removes the entry only while handling a
        // download_end reply for which a handler is registered.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("downloadUrl", downloadUrl);
        extra.put("saveFile", saveFile);
        extra.put("isInstallApk", isInstallApk);
        extra.put("md5", md5);

        Action action = new Action("download_file", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 覆盖绑定，覆盖已登录账号的绑定值
     *
     * @param oldUniqueId 已经绑定用户的uniqueId
     * @param oldTp       已经绑定用户的平台类型
     * @param token       绑定成功的token
     * @param handler     请求回调
     */
    public static void forceBindPlatform(String oldUniqueId, String oldTp, String token, ActionCallback handler) {
        // Both forceBindPlatform overloads register under user-force-bind-platform, so a call to
        // either replaces a handler still pending from the other.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("oldUniqueId", oldUniqueId);
        extra.put("oldTp", oldTp);
        extra.put("token", token);
        Action action = new Action("user-force-bind-platform", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 覆盖绑定，覆盖已登录账号的绑定值
     *
     * @param extra   key{oldTp oldUniqueId token}
     * @param handler 请求回调
     */
    public static void forceBindPlatform(HashMap<String, Object> extra, ActionCallback handler) {
        Action action = new Action("user-force-bind-platform", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    public static void getAddictionConfig(ActionCallback handler) {
        // Requests with no parameters pass null as extra; the reply still comes back under the
        // action name and is routed by onAction.
        Action action = new Action("get_addiction_config", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    public static void getNotice(int tp, ActionCallback handler) {
        // In the short form, the carousel count, game name and version go out as null values under
        // p1, p2 and p3 instead of being left out of the map.
        getNotice(tp, null, null, null, handler);
    }

    /**
     * 获取游戏公告
     *
     * @param tp      公告类型
     * @param p1      轮播数量
     * @param p2      游戏名
     * @param p3      版本号
     * @param handler 请求回调
     */
    public static void getNotice(int tp, String p1, String p2, String p3, ActionCallback handler) {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("tp", tp); // 公告类型
        extra.put("p1", p1); // 轮播数量
        extra.put("p2", p2); // 游戏名
        extra.put("p3", p3); // 游戏版本

        Action action = new Action("get-notice-info", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 获取老SDK的UDID
     *
     * @param handler 请求回调
     */
    public static void getOldSdkUDID(ActionCallback handler) {
        Action action = new Action("get_old_sdk_udid", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    public static void getRTCToken(String channelName, int uid, int role, int expired, ActionCallback handler) {
        // uid, role and expired go into the map as boxed Integer values; no range checks are made
        // here.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("channelName", channelName);
        extra.put("uid", uid);
        extra.put("role", role);
        extra.put("expired", expired);

        Action action = new Action("get_rtc_token", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 获取友盟设备信息
     *
     * @param handler 请求回调
     */
    public static void getUmengDeviceInfo(ActionCallback handler) {
        // umengEvent sends under the same umeng-get-device name, so whichever of the two registers
        // last owns the callback slot.
        Action action = new Action("umeng-get-device", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * @param handler 请求回调
     */
    public static void getUserInfo(ActionCallback handler) {
        Action action = new Action("user-getuserinfo", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }


    public static void hideLoading() {
        // Loading UI actions bypass AppSDK and nativeAction: the Action is dispatched straight to
        // the ActionCenter responders and no reply is awaited.
        Action action = new Action("hide_loading", 1, null);
        ActionCenter.getInstance().dispatchActionToResponses(action);
    }


    /**
     * 按配置初始化SDK（SDKConfig）
     *
     * @param act MainAct & Context
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void initByConfig(Activity act) {
        // The config object from AppSDK is filled in place, and every field is assigned before
        // startSDK is called below. isEnabledLogcat is assigned twice in this method; the later
        // false is the value that stays.
        AppSDKConfig sdkConfig = AppSDK.getInstance().getAppSDKConfig();

        sdkConfig.env = 0;
        sdkConfig.isEnabledLogcat = true;
        sdkConfig.isOneKeyDebug = true;

        sdkConfig.isEnableLog = true;//设置日志打开状态，true为打开，false为关闭
        sdkConfig.isEnabledLogcat = false;
        sdkConfig.isDisableRealName = true;//SDK内部是否屏蔽实名打开状态；true为屏蔽，false为不屏蔽
        sdkConfig.isDisableAntiAddiction = true;//SDK内部是否屏蔽防沉迷 true为屏蔽，false为不屏蔽


        sdkConfig.GameID = "GameCreator-app";
        sdkConfig.GameVersion = "1.1.2";
        sdkConfig.HsdkVersion = "2.0.1";
        sdkConfig.WeChatAppID = "YOUR_WECHAT_APP_ID";
        sdkConfig.QQAppID = "YOUR_QQ_APP_ID";

        // 广告接入配置
        sdkConfig.TopOnAppID = "YOUR_TOPON_APP_ID";
        sdkConfig.TopOnAppKey = "YOUR_TOPON_APP_KEY";
        sdkConfig.Channel = "haoyoukuaibao";

        if ("haoyoukuaibao".equals("233")) {
            init233AD(act);
        }
        // The real-name prompt text is set on the shared real-name config before the SDK starts.
        AppSDK.getInstance().getRealNameConfig().setRealNameDesc("根据国家规定，软件内所有用户需要实名认证才能继续使用");

        // This handler is the single entry point for SDK replies. A game-init action first sets
        // sdkInit and flushes logList, and then every non-null action, game-init included, goes on
        // to onAction.
        AppSDK.getInstance().startSDK(act, new ActionHandler() {
            @Override
            public void onAction(Action action) {
                Log.d(TAG, "Action=" + action.action);

                if (action != null) {
                    if (action.action.equals("game-init")) {
                        // sdkInit is set before reportCacheLogs runs, so reportLog calls from this
                        // point on go straight to the SDK instead of the cache.
                        sdkInit = true;
                        // 上报因SDK未初始化上报失败的日志
                        reportCacheLogs();
                    }
                    SDKBridge.onAction(action);
                } else {
                    Log.d(TAG, "Action为空,指令无效");
                }
            }
        });

        AdvBridge.initAdvTopon();
    }

    private static void init233AD(Activity act) {
        // The ad library reports its init result as a string. Only success and verification failed
        // are logged; any other value leaves result null and nothing is logged.
        CmEntry.initialize(act.getApplication(), "YOUR_META_AD_APP_KEY",
                new InitCallback() {
                    @Override
                    public void onInitialized(String s) {
                        String result = null;
                        if ("success".equals(s)) {
                            result = "MetaAd 初始化成功";
                        } else if ("verification failed".equals(s)) {
                            result = "验证失败";
                        }
                        if (null != result) {
                            Log.d("TAG", result);
                        }
                    }
                });
    }

    /**
     * 检测qq是否安装
     *
     * @param handler 请求回调
     */
    public static void isQqAppInstalled(ActionCallback handler) {
        // The installed or not-installed answer arrives only as the reply to handler; nothing is
        // returned synchronously.
        Action action = new Action("qq-isinstalled", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 检测微信是否安装
     *
     * @param handler 请求回调
     */
    public static void isWxAppInstalled(ActionCallback handler) {
        Action action = new Action("wx-isinstalled", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 跳转微信小程序
     *
     * @param wechatID 小程序原始id
     * @param path     拉起小程序页面的可带参路径，不填默认拉起小程序首页
     * @param type     跳转小程序类型(0-正式版 1-开发版 2-体验版), miniprogramType
     * @param from     小程序来源
     * @param handler  HSDKHandler
     */
    public static void launchMiniProgram(String wechatID, String path, int type, String from, ActionCallback handler) {
        // type goes out as the miniprogramType code from the doc comment (0, 1 or 2) and is not
        // checked here.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("wechatID", wechatID);
        extra.put("path", path);
        extra.put("type", type);
        extra.put("from", from);

        Action action = new Action("wx-jump-miniprogram", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 弹出登录界面
     *
     * @param dialogType    登录前端展示样式
     * @param isHiddenClose 是否隐藏关闭按钮
     * @param handler        HSDKHandler
     */
    public static void loginWithData(String dialogType, boolean isHiddenClose, boolean agreeCheck, boolean showOtherLogin, ActionCallback handler) {
        // agreeCheck is sent under the key agreeProtocol; the other flags keep their parameter
        // names as keys.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("dialogType", dialogType); // 登录前端展示样式
        extra.put("isHiddenClose", isHiddenClose); // 是否隐藏关闭按钮
        extra.put("agreeProtocol", agreeCheck);
        extra.put("showOtherLogin", showOtherLogin);

        Action action = new Action("user_login_show_dialog", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 通过退出SDK
     */
    public static void logout() {
        // No handler is registered here. A user-logout reply with tag 1 finds no callback, and it
        // is logged as unhandled only when other callbacks are pending, because an empty map skips
        // the lookup entirely.
        Action action = new Action("user-logout", 1, null);
        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 手机登录
     *
     * @param mobile  手机号
     * @param smsCode 验证码
     * @param handler HSDKHandler
     */
    public static void mobileLogin(String mobile, String smsCode, ActionCallback handler) {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("mobile", mobile);
        extra.put("smsCode", smsCode);

        Action action = new Action("user-mobile-login", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 老SDK登录
     *
     * @param handler 请求回调
     */
    public static void oldSdkLogin(ActionCallback handler) {
        // Unlike the other requests, the send is posted to the UI thread of the current activity.
        // The handler is registered first, on the calling thread, so it is in place before the
        // send runs.
        Action action = new Action("user_old_sdk_visitor_login", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppSDK.getInstance().sendActionFromNative(action);
            }
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void onAction(Action action) {

        // The tag selects the route: 1 is a reply to a native request, 0 a push, and 2 a message
        // meant for JavaScript. Other tags are ignored.
        switch (action.tag) {
            case 1:
                // The size check skips the lookup when nothing is pending, so the unhandled-action
                // log below fires only while some other callback is registered.
                if (nativeAction.size() > 0) {
                    ActionCallback handler = nativeAction.get(action.action);
                    if (handler != null) {
                        handler.onActionCallback(action);

                        // Recording and downloading keep their start entries across replies.
                        // stop_recorder clears both recorder entries, and download_end clears both
                        // download entries.
                        if (Objects.equals(action.action, "stop_recorder")) {
                            nativeAction.remove("stop_recorder");
                            nativeAction.remove("start_recorder");
                        }

                        if (Objects.equals(action.action, "download_end")) {
                            nativeAction.remove("download_file");
                            nativeAction.remove("download_end");
                        }

                        // Every other action is one-shot: its entry is removed after the first
                        // reply. For example, a start_recorder reply keeps its handler; a later
                        // stop_recorder reply removes stop and start above, and the removal here
                        // then finds nothing left.
                        if (!Objects.equals(action.action, "start_recorder") && !Objects.equals(action.action, "download_file"))
                            nativeAction.remove(action.action);
                    } else {
                        Log.e(TAG, "Action = " + action.action + " 原生无法处理");
                    }
                }
                break;
            case 0:
                // A push also reaches any callback registered under its name, but unlike tag 1 the
                // entry is left in place.
                if (nativeAction.size() > 0) {
                    ActionCallback handler = nativeAction.get(action.action);
                    if (handler != null) {
                        handler.onActionCallback(action);
                    }
                }
                // With a push callback set, the push stops here; without one, the case falls
                // through into case 2 and the action is sent to JavaScript.
                if (AppSDK.getInstance().getPushCallback() != null) {
                    AppSDK.getInstance().getPushCallback().onPushAction(action);
                    break;
                }
                // 没有推送回调时交给 JS 处理
            case 2:
                callJS(action);
                break;
            default:
                break;
        }
    }

    /**
     * 一键登录
     *
     * @param handler 请求回调
     */
    public static void onekeyLoginWithData(boolean showOtherLogin, boolean isHiddenClose, ActionCallback handler) {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("showOtherLogin", showOtherLogin);
        extra.put("isHiddenClose", isHiddenClose);

        Action action = new Action("start_onekey_auth", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 获取openUrl数据参数
     *
     * @return url key&value
     */
    public static HashMap<String, String> openUrl() {
        // Reads the Intent of the current activity on each call, so the result reflects whatever
        // Intent that activity holds now; scheme and data string are put even when they are null.
        HashMap<String, String> paraMap = new HashMap<String, String>();
        Intent intent = AppSDK.getInstance().getActContext().getIntent();
        String protocol = intent.getScheme();
        String dataString = intent.getDataString();
        paraMap.put("protocol", protocol);
        paraMap.put("dataString", dataString);

        Uri uri = intent.getData();
        if (uri != null) {
            paraMap.put("uri", uri.toString());
            paraMap.put("schemes", uri.getScheme());
            paraMap.put("host", uri.getHost());
            // Uri.getPort returns -1 when the URI has no port, so the map then holds the string
            // -1.
            paraMap.put("port", String.valueOf(uri.getPort()));
            paraMap.put("path", uri.getPath());
            paraMap.put("path1", uri.getEncodedPath());
            paraMap.put("queryString", uri.getQuery());
            // Query parameters are added after the fixed keys, under their own names, so a
            // parameter named host or path replaces the value set above. For a repeated name,
            // getQueryParameter keeps only the first value.
            for (String key : uri.getQueryParameterNames()) {
                paraMap.put(key, uri.getQueryParameter(key));
            }
        }

        return paraMap;
    }


    /**
     * 商品支付
     *
     * @param goodsId 商品id
     * @param handler HSDKHandler
     */
    public static void payWithGoodsId(String goodsId, ActionCallback handler) {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("goodsId", goodsId); // 商品id

        Action action = new Action("show-pay-dialog", 1, extra);

        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * QQ图片分享（base64图片）
     *
     * @param imgBase64 String
     * @param title     String
     * @param desc      String
     * @param from      String
     * @param scene     Integer
     * @param qqZoneUrl String
     * @param handler   HSDKHandler
     */
    public static void qqImageShareByBase64(String imgBase64, String title, String desc, String from, int scene, String qqZoneUrl, ActionCallback handler) {
        // The base64 data travels under imgBase64, but the action name is the same
        // qq-image-share-by-path used by qqImageShareByPath, so the two methods share one callback
        // slot.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("imgBase64", imgBase64);
        extra.put("desc", desc);
        extra.put("title", title);
        extra.put("from", from);
        extra.put("scene", scene);
        extra.put("qqZoneUrl", qqZoneUrl);

        Action action = new Action("qq-image-share-by-path", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * QQ图片分享
     *
     * @param handler   HSDKHandler
     */
    public static void qqImageShareByPath(String imagePath, String title, String desc, String from, int scene, String qqZoneUrl, ActionCallback handler) {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("imagePath", imagePath);
        extra.put("desc", desc);
        extra.put("title", title);
        extra.put("from", from);
        extra.put("scene", scene);
        extra.put("qqZoneUrl", qqZoneUrl);

        Action action = new Action("qq-image-share-by-path", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 分享QQ小程序
     */
    public static void qqLaunchMiniProgram(String miniAppID, String miniPath, String webpageUrl, String title, String imagePath, String description, String from, int scene, ActionCallback handler) {
        // scene and from are packed with the rest of the fields and the map overload sends them,
        // so both forms produce the same qq-share-miniprogram action.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("scene", scene);
        extra.put("miniAppID", miniAppID);
        extra.put("miniPath", miniPath);
        extra.put("webpageUrl", webpageUrl);
        extra.put("title", title);
        extra.put("imagePath", imagePath);
        extra.put("description", description);
        extra.put("from", from); // 用于区分小程序

        qqLaunchMiniProgram(extra, handler);
    }

    /**
     * 分享QQ小程序
     *
     * @param extra   小程序参数
     * @param handler HSDKHandler
     */
    public static void qqLaunchMiniProgram(HashMap<String, Object> extra, ActionCallback handler) {
        Action action = new Action("qq-share-miniprogram", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * QQ登陆
     *
     * @param handler 请求回调
     */
    public static void qqLogin(ActionCallback handler) {
        Action action = new Action("qq_login", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }


    public static void qqUrlShare(String url, String from, String title, String desc, String imagePath, int scene, ActionCallback handler) {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("url", url);
        extra.put("title", title);
        extra.put("desc", desc);
        extra.put("scene", scene);
        extra.put("from", from); // 用于区分小程序
        extra.put("imagePath", imagePath);

        Action action = new Action("qq-share-url-by-path", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 由Cocos2dx-JS调用到 Java
     *
     * @param msg String
     */
    public static void receiveMsgFromHSDK(String msg) {
        // Entry point for JSON messages from JavaScript. A null message, or one Jackson cannot
        // read, is dropped after its stack trace is printed, and no reply is sent back.
        Activity act;
        ObjectMapper mapper = null;
        final Action recAction;

        if (msg == null) {
            return;
        }
        mapper = new ObjectMapper();
        try {
            // Jackson maps the JSON fields onto Action by name, and the switch below keys on the
            // decoded action string.
            recAction = mapper.readValue(msg, Action.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (recAction == null) {
            return;
        }

        switch (recAction.action) {
            case REQ_ACTION_SHOW_AD_233:
                // advId is read from the message's extra map. When it is missing, the reply
                // carries code 10000 with its text from StrUtils instead of showing an ad.
                String value = SafeMap.transformTo(recAction.extra, "advId", null);
                if (value != null) {
                    show233Ad(value);
                } else {
                    Action action = new Action();
                    action.action = recAction.action;
                    action.tag = recAction.tag;
                    action.meta = new Action.ActionMeta(10000, StrUtils.getString(10000));
                    callJS(action);
                }
                break;
            case REQ_ACTION_GET_APP_CHANNEL:
                // Each local reply copies action and tag from the request so the JavaScript side
                // can match it, sets code 0, and puts the answer in a fresh extra map; here the
                // channel string is the same one assigned to sdkConfig.Channel.
                Action channelReply = new Action();
                channelReply.action = recAction.action;
                channelReply.tag = recAction.tag;
                channelReply.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                HashMap<String, Object> channelExtra = new HashMap<>();
                channelExtra.put("channel", "haoyoukuaibao");
                channelReply.extra = channelExtra;
                callJS(channelReply);
                break;
            case REQ_ACTION_GET_IS_MOBILE_LOGIN:
                Action mobileLoginReply = new Action();
                mobileLoginReply.action = recAction.action;
                mobileLoginReply.tag = recAction.tag;
                mobileLoginReply.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                HashMap<String, Object> mobileLoginExtra = new HashMap<>();
                // The answer is fixed here: isMobileLogin is always false, and the SDK is not
                // consulted.
                mobileLoginExtra.put("isMobileLogin", false);
                mobileLoginReply.extra = mobileLoginExtra;
                callJS(mobileLoginReply);
                break;
            case REQ_ACTION_GET_PLACEMENT_ID:
                Action placementReply = new Action();
                placementReply.action = recAction.action;
                placementReply.tag = recAction.tag;
                placementReply.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                HashMap<String, Object> placementExtra = new HashMap<>();
                // The placement id is a fixed string in this class, not a value looked up from
                // AdvBridge.
                placementExtra.put("placementId", "YOUR_TOPON_PLACEMENT_ID");
                placementReply.extra = placementExtra;
                callJS(placementReply);
                break;
            // Ad actions return at once. Most hand the request to AdvBridge on the UI thread of
            // the current activity; the reward-video preload below is the one called directly on
            // the caller's thread.
            case "preload_topon_banner_ad":
                act = AppSDK.getInstance().getActContext();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdvBridge.preloadBannerAd(recAction);
                    }
                });
                return;
            case "show_topon_banner":
                act = AppSDK.getInstance().getActContext();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdvBridge.showBannerAd(recAction);
                    }
                });
                return;
            case "hide_topon_banner":
                act = AppSDK.getInstance().getActContext();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdvBridge.hideBannerAd(recAction);
                    }
                });
                return;
            case "preload_topon_reward_video_ad":
                AdvBridge.preloadRewardVideo(recAction);
                return;
            case "show_topon_reward_video_ad":
                act = AppSDK.getInstance().getActContext();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdvBridge.showRewardVideo(recAction);
                    }
                });
                return;
            case "preload_topon_interstitial_video_ad":
                act = AppSDK.getInstance().getActContext();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdvBridge.preloadInterstitialAd(recAction);
                    }
                });
                return;
            case "show_topon_interstitial_ad":
                act = AppSDK.getInstance().getActContext();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdvBridge.showInterstitialAd(recAction);
                    }
                });
                return;
            default:
                // Anything not handled here goes to AppSDK on the UI thread; recAction is final so
                // that the runnable can capture it.
                act = AppSDK.getInstance().getActContext();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppSDK.getInstance().receiveMsgFromHSDK(recAction);
                    }
                });
        }

    }

    /**
     * 注册openURL key&value 的回调
     */
    public static void registerUrlScheme(ActionCallback handler) {
        // Only registers the callback; nothing is sent. The callback fires when an action named
        // send-url-param reaches onAction, and like other tag-1 entries it is removed after that
        // first delivery.
        Action action = new Action("send-url-param", 1, null);
        nativeAction.put(action.action, handler);
    }

    private static void reportCacheLogs() {
        // Sends everything in logList as one htlog-report with no callback, then clears the list
        // so the same entries are not queued for a second send.
        HashMap<String, Object> extra;

        extra = new HashMap<String, Object>();
        extra.put("logs", logList);

        Action action = new Action("htlog-report", 1, extra);
        AppSDK.getInstance().sendActionFromNative(action);
        logList.clear();
    }


    public static void reportLog(HTLog htLog, ActionCallback handler) {
        HashMap<String, Object> extra;
        // Before game-init, the log is queued and the caller gets an immediate code-0 reply, so
        // callers never wait on an SDK that has not started. After game-init, any queued logs are
        // sent first, then this one.
        if (sdkInit) {
            if (logList.size() > 0) {
                reportCacheLogs();
            }
            extra = new HashMap<String, Object>();
            extra.put("eventType", htLog.eventType);
            extra.put("eventName", htLog.eventName);
            extra.put("logType", htLog.logType);
            // extra and property are put only when non-null, so the SDK sees missing keys rather
            // than null values.
            if (htLog.extra != null) {
                extra.put("extra", htLog.extra);
            }
            if (htLog.property != null) {
                extra.put("property", htLog.property);
            }

            Action action = new Action("report_log_post", 1, extra);
            nativeAction.put(action.action, handler);
            AppSDK.getInstance().sendActionFromNative(action);
        } else {
            logList.add(htLog);
            if (handler != null) {
                // This synthesized reply uses the two-argument Action constructor and is handed to
                // handler directly, not through onAction, so nothing is registered in
                // nativeAction.
                Action action = new Action("report_log_post", 1);
                action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                handler.onActionCallback(action);
            }
        }
    }

    public static void reportLog(String eventName, String eventType, int logType, HashMap<String, Object> property, HashMap<String, Object> extra, ActionCallback handler) {
        // Wraps the loose fields in an HTLog so that both reportLog forms share the same
        // queue-or-send path.
        HTLog htLog = new HTLog();
        htLog.eventName = eventName;
        htLog.eventType = eventType;
        htLog.logType = logType;
        htLog.property = property;
        htLog.extra = extra;
        reportLog(htLog, handler);
    }

    /**
     * Batch form. After game-init, queued logs are appended to the caller's list, which is
     * modified in place, and the whole list goes out as one htlog-report; before game-init, the
     * batch is queued and a code-0 reply is given at once. Example: 2 queued plus 3 passed in
     * sends 5 in one action and leaves logList empty.
     */
    public static void reportLogs(ArrayList<HTLog> logs, ActionCallback handler) {
        if (sdkInit) {
            if (logList.size() > 0) {
                logs.addAll(logList);
                logList.clear();
            }

            HashMap<String, Object> extra = new HashMap<String, Object>();
            extra.put("logs", logs);

            Action action = new Action("htlog-report", 1, extra);
            nativeAction.put(action.action, handler);
            AppSDK.getInstance().sendActionFromNative(action);
        } else {
            logList.addAll(logs);
            if (handler != null) {
                Action action = new Action("htlog-report", 1);
                action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                handler.onActionCallback(action);
            }
        }
    }

    public static void requestPermissions(String[] permissions, ActionCallback callback) {
        // The permission names go out as the String array itself under permissions, and the result
        // comes back to callback through onAction.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("permissions", permissions);
        Action action = new Action("request_permissions", 1, extra);
        nativeAction.put(action.action, callback);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    public static void sendSmsCodeWithPhoneNum(String accountNum, ActionCallback handler) {
        // The code type is fixed to login, so callers cannot request another type through this
        // method.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("accountNum", accountNum); // 手机号
        extra.put("verifyCodeTp", "login"); // 验证码类型: login@登录

        Action action = new Action("send_verify_code", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 绑定角色ID
     *
     * @param userAccountId user account's ID for server side
     * @param isForce       update the cache record
     * @param handler       请求回调
     */
    public static void setAccountId(String userAccountId, boolean isForce, ActionCallback handler) {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("userAccountId", userAccountId);
        extra.put("isForce", isForce);

        Action action = new Action("user_account_id", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }


    public static void show233Ad(String value) {
        Log.d(TAG, "show233Ad");
        if (!"haoyoukuaibao".equals("233")) {
            Log.d(TAG, "return");
            return;
        }
        // A non-numeric or null value falls back to 0: "7" gives 7, while "abc" or null gives 0.
        int adValue;
        try {
            adValue = Integer.parseInt(value);
        } catch (Exception e) {
            adValue = 0;
        }
        Log.d(TAG, "value=" + adValue);
        int finalAdValue = adValue;
        Runnable runnable;
        // Each listener callback sends an action named show_ad_233 with tag 2 and code 0 straight
        // to JavaScript via callJS, naming the event in extra under callbackName. JavaScript
        // therefore tells the events apart by that string, not by the code.
        runnable = () -> CmEntry.showVideo(AppSDK.getInstance().getActContext(), finalAdValue, new VideoShowListener() {
            @Override
            public void onVideoClick() {
                /*视频广告点击回调*/
                Action action = new Action();
                action.action = REQ_ACTION_SHOW_AD_233;
                action.tag = 2;
                action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                HashMap<String, Object> map = new HashMap<>();
                map.put("callbackName", "onVideoClick");
                action.extra = map;
                SDKBridge.callJS(action);
                Log.d(TAG, "onVideoClick");
            }

            @Override
            public void onVideoClose(boolean completed) {
                /*视频广告关闭回调*/
                Action action = new Action();
                action.action = REQ_ACTION_SHOW_AD_233;
                action.tag = 2;
                action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                HashMap<String, Object> map = new HashMap<>();
                // completed is appended to the name, giving onVideoClose:true or
                // onVideoClose:false.
                map.put("callbackName", "onVideoClose:" + completed);
                action.extra = map;
                SDKBridge.callJS(action);
                Log.d(TAG, "onVideoClose:" + completed);
            }

            @Override
            public void onVideoReward() {
                /*视频广告获得奖励*/
                Action action = new Action();
                action.action = REQ_ACTION_SHOW_AD_233;
                action.tag = 2;
                action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                HashMap<String, Object> map = new HashMap<>();
                map.put("callbackName", "onVideoReward");
                action.extra = map;
                SDKBridge.callJS(action);
                Log.d(TAG, "onVideoReward");
            }

            @Override
            public void onVideoShow() {
                /*视频广告开始播放*/
                Action action = new Action();
                action.action = REQ_ACTION_SHOW_AD_233;
                action.tag = 2;
                action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                HashMap<String, Object> map = new HashMap<>();
                map.put("callbackName", "onVideoShow");
                action.extra = map;
                SDKBridge.callJS(action);
                Log.d(TAG, "onVideoShow");
            }

            @Override
            public void onVideoShowFail(String msg) {
                /*视频广告展示失败*/
                Log.d(TAG, "onVideoShowFail:" + msg);
                // Failure messages are folded into three callback names. Any message other than
                // the two matched here becomes onVideoShowFail:Fail, and all three still carry
                // code 0.
                if ("uninitialized verification".equals(msg)) {
                    Action action = new Action();
                    action.action = REQ_ACTION_SHOW_AD_233;
                    action.tag = 2;
                    action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("callbackName", "onVideoShowFail:uninitialized");
                    action.extra = map;
                    SDKBridge.callJS(action);
                } else if ("version not support".equals(msg)) {
                    Action action = new Action();
                    action.action = REQ_ACTION_SHOW_AD_233;
                    action.tag = 2;
                    action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("callbackName", "onVideoShowFail:version not support");
                    action.extra = map;
                    SDKBridge.callJS(action);
                } else {
                    Action action = new Action();
                    action.action = REQ_ACTION_SHOW_AD_233;
                    action.tag = 2;
                    action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("callbackName", "onVideoShowFail:Fail");
                    action.extra = map;
                    SDKBridge.callJS(action);
                }
            }

            @Override
            public void onVideoShowSkip() {
                /*视频广告跳过播放*/
                Action action = new Action();
                action.action = REQ_ACTION_SHOW_AD_233;
                action.tag = 2;
                action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
                HashMap<String, Object> map = new HashMap<>();
                map.put("callbackName", "onVideoShowSkip");
                action.extra = map;
                SDKBridge.callJS(action);
                Log.d(TAG, "onVideoShowSkip");
            }
        });

        // Same main-looper hop as in callHSDK, so showVideo runs on the main thread whatever
        // thread called show233Ad.
        new Thread() {
            public void run() {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }.start();

    }

    public static void showLoading() {
        // Counterpart of hideLoading, dispatched the same way with no reply awaited.
        Action action = new Action("show_loading", 1, null);
        ActionCenter.getInstance().dispatchActionToResponses(action);
    }


    public static void showRealName(boolean isHiddenClose, ActionCallback handler) {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("isHiddenClose", isHiddenClose); // 是否隐藏关闭按钮

        Action action = new Action("real_name_show_auth", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    public static void startRecord(int recTime, ActionCallback handler) {
        // start_recorder stays registered after each reply, so its handler can receive several
        // replies until a handled stop_recorder clears it.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("recTime", recTime); // 录制时长

        Action action = new Action("start_recorder", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    public static void stopRecord(ActionCallback handler) {
        // An empty map is sent rather than null. The stop_recorder reply removes both this entry
        // and the start_recorder entry.
        HashMap<String, Object> extra = new HashMap<String, Object>();

        Action action = new Action("stop_recorder", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 尝试登陆
     *
     * @param handler 请求回调
     */
    public static void tryLogin(ActionCallback handler) {
        Action action = new Action("user-tokenlogin", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    public static void umengEvent(String key, int counter, HashMap<String, Object> map, ActionCallback handler) {
        // key goes out as eventId, counter as duration and map as attributes.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("eventId", key);
        extra.put("duration", counter);
        extra.put("attributes", map);

        Action action = new Action("umeng-get-device", 1, extra);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 游客登陆
     *
     * @param handler 请求回调
     */
    public static void visitorLogin(ActionCallback handler) {
        Action action = new Action("user-visitorlogin", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 微信链接分享
     *
     * @param url     String
     * @param title   String
     * @param desc    String
     * @param imgPath String
     * @param scene   Integer
     * @param handler HSDKHandler
     */
    public static void wechatUrlShare(String url, String from, String title, String desc, String imgPath, int scene, ActionCallback handler) {
        // imgPath is sent under the imagePath key, and scene follows the WECHAT_SHARE_* codes.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("url", url);
        extra.put("title", title);
        extra.put("desc", desc);
        extra.put("scene", scene); // 0表示微信好友，1表示微信朋友圈， 2表示微信收藏
        extra.put("from", from);
        extra.put("imagePath", imgPath);

        Action action = new Action("wx-share-url-by-path", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * @param url     String
     * @param title   String
     * @param desc    String
     * @param bitmap  bitmap
     * @param scene   Integer
     * @param handler HSDKHandler
     */
    public static void wechatUrlShareByBitmap(String url, String from, String title, String desc, Bitmap bitmap, int scene, ActionCallback handler) {
        // Sends the Bitmap object itself in extra under bitmap, with the same wx-share-url-by-path
        // name as wechatUrlShare, so the two methods share one callback slot.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("url", url);
        extra.put("title", title);
        extra.put("desc", desc);
        extra.put("scene", scene); // 0表示微信好友，1表示微信朋友圈， 2表示微信收藏
        extra.put("from", from);
        extra.put("bitmap", bitmap);

        Action action = new Action("wx-share-url-by-path", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }

    /**
     * 微信图片分享（base64图片）
     *
     * @param imgBase64 String
     * @param from      String
     * @param scene     Integer
     * @param handler   HSDKHandler
     */
    public static void wechatImageShareByBase64(String imgBase64, String from, int scene, ActionCallback handler) {
        // The image travels as base64 under imgBase64 with the action wx-share-img; scene and from
        // are packed as in the path form.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("imgBase64", imgBase64);
        extra.put("scene", scene); // 0表示微信好友，1表示微信朋友圈， 2表示微信收藏
        extra.put("from", from);

        Action action = new Action("wx-share-img", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 微信图片分享
     *
     * @param handler   HSDKHandler
     */
    public static void wechatImageShareByPath(String imagePath, String from, int scene, ActionCallback handler) {
        // Differs from the base64 form by sending a file path under imagePath and using
        // wx-share-imgpath as the name, so the two keep separate callback slots.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("imagePath", imagePath);
        extra.put("scene", scene); // 0表示微信好友，1表示微信朋友圈， 2表示微信收藏
        extra.put("from", from);

        Action action = new Action("wx-share-imgpath", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 微信小程序
     *
     * @param userName           拉起的小程序的userName
     * @param miniPath           拉起小程序页面的可带参路径，不填默认拉起小程序首页
     * @param webpageUrl         兼容低版本的网页链接
     * @param imagePath          小程序消息封面图
     * @param title              小程序消息标题
     * @param description        小程序消息 desc
     * @param from               启动来自
     * @param miniprogramType    跳转小程序类型
     * @param disableForward     是否禁止转发
     * @param withShareTicket    是否带 shareTicket
     * @param handler            微信的回调（返回码）
     */
    public static void wechatLaunchMiniProgram(String userName, String miniPath, String webpageUrl, String imagePath, String title, String description, String from, int miniprogramType, int disableForward, int withShareTicket, ActionCallback handler) {
        // The three int flags pass through unchanged; miniprogramType follows the 0, 1, 2 codes
        // noted beside it.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("userName", userName);
        extra.put("miniPath", miniPath);
        extra.put("webpageUrl", webpageUrl);
        extra.put("miniprogramType", miniprogramType); // 正式版:0，测试版:1，体验版:2
        extra.put("title", title);
        extra.put("from", from); // 用于区分小程序
        extra.put("imagePath", imagePath);
        extra.put("description", description);
        extra.put("disableForward", disableForward);
        extra.put("withShareTicket", withShareTicket);

        Action action = new Action("wx-share-miniprogram", 1, extra);
        nativeAction.put(action.action, handler);

        AppSDK.getInstance().sendActionFromNative(action);
    }


    /**
     * 微信登陆
     *
     * @param handler 请求回调
     */
    public static void wechatLogin(ActionCallback handler) {
        Action action = new Action("wx-getcode", 1, null);
        nativeAction.put(action.action, handler);
        AppSDK.getInstance().sendActionFromNative(action);
    }


}
