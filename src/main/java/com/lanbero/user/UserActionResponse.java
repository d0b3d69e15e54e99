/*
 * Routes user actions from the action center, covering game-side requests (logins, user info,
 * platform binding) and replies coming back from the native side. Requests that need a native step
 * are forwarded with replyActionToNative. The matching native reply arrives in onNativeAction,
 * which either continues a login through UserLogin.handleCodeLogin or, while a bind is pending,
 * posts a try-bind request. The bindAction field links tryUserBind, the native reply handlers, the
 * mobile dialog callbacks and tryBindRequest, and holds at most one pending bind.
 * UserLogin.isLoginDialogShow decides whether native errors appear as a toast or go back to the
 * game as replies.
 */
package com.lanbero.user;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.BindInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.dialog.MobileInterface;
import com.lanbero.user.dialog.MobileLoginDialog;
import com.lanbero.user.request.ForceBindApi;
import com.lanbero.user.request.TryBindApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UserActionResponse extends ActionResponse {
    /**
     * The bind request being processed; while it is non-null a second bind is refused with 10108,
     * and QQ or WeChat code replies are routed to tryBindRequest instead of login.
     */
    private com.lanbero.gamesdk.common.action.Action bindAction = null;

    /**
     * The mobile bind dialog currently created; it is kept so that a new bind can dismiss the old
     * dialog before showing another.
     */
    private MobileLoginDialog mobileLoginDialog = null;

    /**
     * Callers go through getInstance rather than this constructor, because the superclass
     * constructor can throw SingletonException.
     */
    public UserActionResponse() throws SingletonException {
        super();
    }

    /**
     * 强制绑定
     */
    private void forceUserBind(Action action) {
        // The old account id, old platform type and token come from the action's extra; a missing
        // key gives null, which is still put into the body.
        Map<String, Object> extra = action.extra;
        String oldUniqueId = SafeMap.transformTo(extra, "oldUniqueId", null);
        String oldTp = SafeMap.transformTo(extra, "oldTp", null);
        String token = SafeMap.transformTo(extra, "token", null);
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        HashMap<String, Object> hashMap = new HashMap<>();
        // currentUniqueId is sent only when a user is stored; otherwise the key is left out of the
        // request.
        if (userInfo != null) {
            hashMap.put("currentUniqueId", userInfo.uniqueId);
        }
        hashMap.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        hashMap.put("oldUniqueId", oldUniqueId);
        hashMap.put("oldTp", oldTp);
        hashMap.put("token", token);
        // The same map is handed to ForceBindApi and also serialized as the JSON body.
        String bodyString = Utils.mapToJson(hashMap);
        // Both outcomes are only logged; this method sends no reply for the incoming action.
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new ForceBindApi(hashMap))
                .json(bodyString)
                .request(new OnHttpListener<HttpData<HashMap<String, Object>>>() {
                    @Override
                    public void onSucceed(HttpData<HashMap<String, Object>> result) {
                        Log.d("TAG", "bind=" + Utils.objectToJson(result));
                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.d("TAG", "error=" + e.getMessage());
                    }
                });
    }

    /**
     * 单例
     */
    public static UserActionResponse getInstance() {
        // Any exception from the base lookup is swallowed and null is returned, so callers wrap
        // the result in Objects.requireNonNull and get a NullPointerException instead of a silent
        // null.
        UserActionResponse obj = null;
        try {
            obj = getInstance(UserActionResponse.class);
        } catch (Exception e) {

        }
        return obj;
    }

    /**
     * 获取旧SDK的deviceId
     */
    private void oldUserVisitorLogin(Action action) {
        // The incoming action is renamed in place and forwarded with its own tag and extra; the
        // device id comes back as native-get-old-sdk-udid-reply and is handled in onNativeAction.
        action.action = "native-get-old-sdk-udid-req";
        Objects.requireNonNull(getInstance()).replyActionToNative(action);
    }

    /**
     * Sends the bind request and answers the pending bindAction, which must be set because every
     * branch dereferences it. Each path ends with one reply followed by clearing bindAction,
     * either here or in the HTTP callback.
     */
    private void tryBindRequest(Map<String, Object> extra) {
        // A native reply without extra data cannot be bound, so the bind ends with 10110.
        if (extra == null) {
            replyActionError(bindAction.action, bindAction.getTag(), 10110, StrUtils.getString(10110));
            bindAction = null;
        } else {
            UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
            // Binding needs a logged-in account; without a stored user that has a uniqueId, the
            // bind fails with 10110 in the else branch below.
            if (userInfo != null && userInfo.uniqueId != null) {
                // These fields are written into the caller's map itself, so the map passed in
                // comes back changed.
                extra.put("currentUniqueId", userInfo.uniqueId);
                extra.put("deviceId", Utils.getDeviceID());
                extra.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
                String bodyString = Utils.mapToJson(extra);
                // Only the key names are logged, not the credential values.
                Log.d("TAG","bodyKeys="+extra.keySet());
                EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                        .api(new TryBindApi(extra))
                        .json(bodyString)
                        .request(new OnHttpListener<HttpData<BindInfo>>() {
                            @Override
                            public void onSucceed(HttpData<BindInfo> result) {
                                // A missing meta gives 10110, and a non-zero errCode is passed on
                                // with the server's message. If errCode is 0 but data is null, an
                                // error reply is sent carrying code 0 and the server message.
                                if (result.getMeta() != null) {
                                    if (result.getMeta().getErrCode() == 0) {
                                        BindInfo bindInfo = result.getData();
                                        if (bindInfo != null) {
                                                // userInfo was captured before the request, so
                                                // oldUniqueId is the account that started the bind,
                                                // even if the stored user is replaced just below.
                                                bindInfo.setOldUniqueId(userInfo.uniqueId);
                                                // When getIsExist is false, the user returned in
                                                // BindInfo replaces the stored "userinfo". When it
                                                // is true, the stored user is left unchanged.
                                                if(bindInfo.getIsExist() == false){
                                                    UserInfo info = bindInfo.getUserInfo();
                                                    Utils.removeObjectByKey("userinfo");
                                                    Utils.setObjectByKey("userinfo",info);
                                                }
                                                // The game receives the whole BindInfo as a map,
                                                // including the oldUniqueId set above.
                                                replyAction(bindAction.action, bindAction.getTag(), Utils.objectToMap(bindInfo));
                                        } else {
                                            replyActionError(bindAction.action, bindAction.getTag(), result.getMeta().getErrCode(), result.getMeta().getMessage());

                                        }
                                    } else {
                                        replyActionError(bindAction.action, bindAction.getTag(), result.getMeta().getErrCode(), result.getMeta().getMessage());


                                    }
                                } else {
                                    replyActionError(bindAction.action, bindAction.getTag(), 10110, StrUtils.getString(10110));
                                }
                                // Cleared after every success-callback branch so that the next
                                // user-bind-platform is accepted.
                                bindAction = null;

                            }

                            @Override
                            public void onFail(Exception e) {
                                // A transport failure, as opposed to a server error code, is
                                // reported as 10109.
                                replyActionError(bindAction.action, bindAction.getTag(), 10109, StrUtils.getString(10109));
                                bindAction = null;
                            }
                        });
            } else {
                replyActionError(bindAction.action, bindAction.getTag(), 10110, StrUtils.getString(10110));
                bindAction = null;
            }
            return;
        }
    }

    @Override
    public void onAction(Action action) {
        // Action names not listed here fall through without any reply.
        switch (action.action) {
            case "user_old_sdk_visitor_login":
                oldUserVisitorLogin(action);
                break;
            case "user-visitorlogin":
                UserLogin.handleVisitorLogin(action);
                break;
            case "user_login_show_dialog":
                // The open is logged before the dialog is requested.
                HTLogUtils.htlogOpenLogin(getInstance());
                UserLogin.handleShowLoginDialog(action);
                break;
            case "user-codelogin":
                UserLogin.handleCodeLogin(action);
                break;
            case "user-tokenlogin":

                UserLogin.handleTokenLogin(action);
                break;
            case "user-mobile-login":
                // Mobile login reuses the code-login path with tp forced to "app-mobile". With a
                // null extra the tp is not set and the action goes to handleCodeLogin unchanged.
                if(action.extra!=null){
                    action.extra.put("tp", "app-mobile");
                }
                UserLogin.handleCodeLogin(action);
                break;

            case "send_verify_code":
                UserLogin.handleSendVerifyCode(action);
                break;
            case "user-logout":
                UserLogin.handleLogout(action);
                break;
            case "qq_login":
                // Clearing the flag makes the native reply answer this request directly, unless
                // native-set-login-dialog-show sets it again first. Errors become replies to the
                // game, and a success continues login under the original action name.
                UserLogin.isLoginDialogShow = false;
                Objects.requireNonNull(getInstance()).replyActionToNative("native-req-action-qq-login-code", action.getTag(), action.extra);
                break;
            case "wx-getcode":
                UserLogin.isLoginDialogShow = false;
                Objects.requireNonNull(getInstance()).replyActionToNative("native-wx-getcode", action.getTag(), action.extra);
                break;
            case "start_onekey_auth":
                UserLogin.isLoginDialogShow = false;
                Objects.requireNonNull(getInstance()).replyActionToNative("native-start-onekey-auth", action.getTag(), action.extra);
                break;
            case "user-getuserinfo":
                // Answers from the cached user only, with no network call; when nothing is cached
                // the reply is 10048.
                UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                if (userInfo != null) {
                    Map<String, Object> data = Utils.objectToMap(userInfo);
                    replyActionSuccess("user-getuserinfo", action.getTag(), data);
                } else {
                    replyActionError("user-getuserinfo", action.getTag(), 10048, StrUtils.getString(10048));
                }
                break;
            case "user-bind-platform":
                tryUserBind(action);
                break;
            case "user-force-bind-platform":
                forceUserBind(action);
                break;
        }
    }

    @Override
    public void onNativeAction(Action action) {

        switch (action.action) {
            case "native-set-login-dialog-show":
                // This assumes the native side always sends extra. A value that is not a Boolean
                // leaves the flag as it was.
                Object isShow = action.extra.get("dialogShow");
                if (isShow instanceof Boolean) {
                    UserLogin.isLoginDialogShow = (Boolean) isShow;
                }

                break;
            case "native-reply-wx-getcode":
                // A pending bind takes priority: the code goes to tryBindRequest whatever meta
                // says, and login is skipped.
                if (bindAction != null) {
                    tryBindRequest(action.extra);
                } else {
                    // Login continues from this reply only when meta is absent. An error code is
                    // shown as a toast while the login dialog is open, and otherwise comes back to
                    // the game as a wx-getcode error.
                    if (action.meta != null) {
                        if (action.meta.errCode == 0) {

                        } else {
                            if (UserLogin.isLoginDialogShow) {
                                Utils.showToast(action.meta.errMsg);
                            } else {
                                replyActionError("wx-getcode", action.getTag(), action.meta.errCode, action.meta.errMsg);
                            }
                        }
                    } else {
                        com.lanbero.gamesdk.common.action.Action act;
                        // The rebuilt action's name tells handleCodeLogin which flow to answer,
                        // keeping the native tag. With the dialog open it is
                        // user_login_show_dialog; otherwise it is wx-getcode.
                        if (UserLogin.isLoginDialogShow) {
                            act = new Action("user_login_show_dialog", action.getTag(), action.extra);

                        } else {
                            act = new Action("wx-getcode", action.getTag(), action.extra);
                        }
                        UserLogin.handleCodeLogin(act);
                    }
                }

                break;
            case "native-reply-action-qq-login-code":
                if (bindAction != null) {
                    tryBindRequest(action.extra);
                } else {
                    // Unlike the WeChat reply, a meta with errCode 0 is treated like a missing
                    // meta here, so login continues in both cases.
                    if (action.meta != null && action.meta.errCode != 0) {
                        if (UserLogin.isLoginDialogShow) {
                            Utils.showToast(action.meta.errMsg);
                        } else {
                            replyActionError("qq_login", action.getTag(), action.meta.errCode, action.meta.errMsg);
                        }
                    } else {
                        com.lanbero.gamesdk.common.action.Action act;
                        if (UserLogin.isLoginDialogShow) {
                            act = new Action("user_login_show_dialog", action.getTag(), action.extra);

                        } else {
                            act = new Action("qq_login", action.getTag(), action.extra);
                        }
                        UserLogin.handleCodeLogin(act);
                    }
                }

                break;
            case "native-user-visitorlogin":
                UserLogin.visitorLogin(action);
                break;
            case "native-get-old-sdk-udid-reply":
                // errCode 0 continues the old-SDK visitor login, and a non-zero code is passed on
                // under the original game action name. A missing meta gives 10107. The reply is
                // logged in every case.
                if (action.meta != null) {
                    if (action.meta.errCode == 0) {
                        UserLogin.oldVisitorLogin(action);
                    } else {
                        replyActionError("user_old_sdk_visitor_login", action.tag, action.meta.errCode, action.meta.errMsg);
                    }
                } else {
                    replyActionError("user_old_sdk_visitor_login", action.tag, 10107, StrUtils.getString(10107));
                }
                Log.d("TAG", "json= " + Utils.objectToJson(action));
                break;
            case "native-reply-start-onekey-auth":
                if (action.meta != null && action.meta.errCode != 0) {
                    //获取请求手机号token 错误处理
                    if (UserLogin.isLoginDialogShow) {
                        Log.d("TAG", "act.meta.errCode=" + action.meta.errCode);
                        // With the login dialog open, only errCodes 10029 and 10026 fall back to
                        // the mobile dialog; any other code is only logged.
                        if (action.meta.errCode == 10029 || action.meta.errCode == 10026) {
                            //显示登录弹框
                            HashMap<String, Object> dialogParam = new HashMap<>();
                            dialogParam.put("dialogType", "app-one-key-mobile");
                            dialogParam.put("fromOnekey", true);
                            dialogParam.put("showOtherLogin", AppSDK.getInstance().getLoginConfig().isShowOtherLoginView());
                            dialogParam.put("agreeProtocol", AppSDK.getInstance().getLoginConfig().isAgreeChecked());
                            dialogParam.put("isHiddenClose", AppSDK.getInstance().getLoginConfig().isDialogHiddenClose());
                            // The back option is turned off before the fallback dialog is
                            // requested.
                            AppSDK.getInstance().getLoginConfig().setShowBack(false);
                            Action newAction = new Action("user_login_show_dialog", action.getTag(), dialogParam);
                            // Dispatching through the center, rather than calling UserLogin
                            // directly, sends the request to whoever is registered for
                            // user_login_show_dialog, which registerAction makes this instance.
                            ActionCenter.getInstance().dispatchActionToResponses(newAction);
                        }
                    } else {
                        replyActionError("start_onekey_auth", action.getTag(), action.meta.errCode, action.meta.errMsg);
                    }
                } else {
                    //获取请求手机号token 成功处理
                    com.lanbero.gamesdk.common.action.Action act;
                    // As with the QQ and WeChat replies, the token continues as code login under
                    // the dialog flow or the original start_onekey_auth request, keeping the
                    // native tag.
                    if (UserLogin.isLoginDialogShow) {
                        act = new Action("user_login_show_dialog", action.getTag(), action.extra);
                    } else {
                        act = new Action("start_onekey_auth", action.getTag(), action.extra);
                    }
                    UserLogin.handleCodeLogin(act);
                }
                break;
        }
    }


    /**
     * 注册动作监听
     */
    @Override
    public void registerAction() {
        // Every action name handled in onAction and onNativeAction is registered here for the
        // singleton; a name handled there but not registered here would never be delivered.
        UserActionResponse userActionResponse = getInstance();
        ActionCenter
                .getInstance()
                .addAction("user-visitorlogin", userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("user-tokenlogin", userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("user-codelogin", userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("send_verify_code", userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("user-logout", userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("user_login_show_dialog", userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("qq_login", userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("wx-getcode", userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("start_onekey_auth", userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("user-getuserinfo", userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("user-mobile-login",userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("user-bind-platform",userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("user-force-bind-platform",userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("user_old_sdk_visitor_login",userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("native-reply-action-qq-login-code",userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("native-reply-wx-getcode",userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("native-reply-start-onekey-auth",userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("native-set-login-dialog-show",userActionResponse);
        ActionCenter
                .getInstance()
                .addAction("native-user-visitorlogin",userActionResponse);

        ActionCenter
                .getInstance()
                .addAction("native-get-old-sdk-udid-reply",userActionResponse);

    }

    /**
     * Only one bind runs at a time. A second request while one is pending gets 10108 and returns
     * before bindAction is touched, so the pending bind keeps going.
     */
    public void tryUserBind(Action action) {
        if (bindAction != null) {
            replyActionError(action.action, action.getTag(), 10108, StrUtils.getString(10108));
            return;
        }
        bindAction = action;

        // A missing bindType becomes "" and ends in the default branch.
        String bindType = SafeMap.transformTo(action.extra, "bindType", "");

        switch (bindType) {
            case "app-qq":
                // The native QQ reply comes back as native-reply-action-qq-login-code. Because
                // bindAction is then set, that reply is sent to tryBindRequest instead of login.
                if (AppSDK.getInstance().getAppSDKConfig().isQQInstalled) {
                    Objects.requireNonNull(getInstance()).replyActionToNative("native-req-action-qq-login-code", action.getTag(), action.extra);
                } else {
                    // When QQ is not installed, the request ends with 10032 and bindAction is
                    // cleared at once, so another bind can be tried.
                    replyActionError(action.action, action.getTag(), 10032, StrUtils.getString(10032));
                    bindAction = null;
                }
                break;
            case "app-we":
                // As with QQ, the native WeChat code reply is routed to tryBindRequest while
                // bindAction is set.
                if (AppSDK.getInstance().getAppSDKConfig().isWeChatInstalled) {
                    Objects.requireNonNull(getInstance()).replyActionToNative("native-wx-getcode", action.getTag(), action.extra);
                } else {
                    // When WeChat is not installed, the request ends with 10011 and bindAction is
                    // cleared.
                    replyActionError(action.action, action.getTag(), 10011, StrUtils.getString(10011));
                    bindAction = null;
                }
                break;
            case "app-mobile":
                // Any dialog left from an earlier mobile bind is dismissed before a new one
                // replaces it.
                if(mobileLoginDialog!=null){
                    mobileLoginDialog.dismiss();
                }
                // Submitting in the dialog sends its data straight to tryBindRequest, then
                // dismisses the dialog. Closing it only clears bindAction, and no reply is sent to
                // the game from this class.
                mobileLoginDialog = new MobileLoginDialog(bindAction, new MobileInterface() {

                    @Override
                    public void onMobileLogin(HashMap<String, Object> data) {
                        tryBindRequest(data);
                        mobileLoginDialog.dismiss();
                    }

                    @Override
                    public void onCloseClick() {
                        bindAction = null;
                    }
                });
                mobileLoginDialog.show();
                break;
            default:
                // A missing or unknown bind type ends the bind at once with 10110.
                replyActionError(action.action, action.getTag(), 10110, StrUtils.getString(10110));
                bindAction = null;
                break;
        }
    }
}
