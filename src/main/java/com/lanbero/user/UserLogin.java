/*
 * Runs the SDK's user login actions: code login, visitor login (current, old-SDK and in-dialog),
 * token login, logout, verification-code sending and showing the login dialog. Each handle method
 * takes an Action, builds request parameters through getCommonParams, posts them with EasyHttp and
 * answers the action's tag through the UserActionResponse singleton with a result or an error
 * code. Every successful login goes through onUserLogin, which stores the token and user info
 * under the "token" and "userinfo" keys, creates a HeartBeat and may ask the native side for
 * real-name or heartbeat handling. Token login and logout later read those same stored keys.
 * Static state is shared across calls: the open dialog, the isLoginDialogShow flag that chooses
 * between a toast and an error reply, and the heartBeat that logout stops.
 */
package com.lanbero.user;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.LoginData;
import com.lanbero.gamesdk.common.beans.ResultData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.dialog.LoginDialog;
import com.lanbero.user.request.SendVerifyCodeApi;
import com.lanbero.user.request.TokenLoginApi;
import com.lanbero.user.request.UserLoginApi;

import java.util.HashMap;
import java.util.Map;

public class UserLogin {
    private static final String TAG = "UserLogin";
    /**
     * The single open login dialog; closeCurrentDialog dismisses it before any replacement is
     * created, so at most one is tracked.
     */
    public static LoginDialog currentDialog;
    /**
     * Set true by handleShowLoginDialog and reset only in the code-login callbacks; while true,
     * several failure paths show a toast instead of replying an error.
     */
    public static boolean isLoginDialogShow = false;
    /**
     * Replaced on every successful login in onUserLogin and stopped in handleLogout.
     */
    private static HeartBeat heartBeat;

    /**
     * 处理 用户登录 Action
     */
    public static void handleCodeLogin(final Action act) {
        Map<String, Object> extra = act.extra;

        // Derived once from the extras so the success and failure log entries both carry the same
        // login type.
        String loginType = HTLogUtils.convertTpToLoginType(extra);

        // codeLogin passes act.extra to getCommonParams, which writes the common fields into that
        // same map, so the action's extras gain gameId, deviceId, checkSign and the rest.
        codeLogin(extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                // A null result or missing data replies 10016 here; if data is present,
                // onUserLogin still checks needLogin and userInfo and may reply 10016 itself.
                if (result != null && result.getData() != null) {
                    HTLogUtils.htlogLoginSuccess(loginType, result.getData().isNewUser, UserActionResponse.getInstance());
                    onUserLogin(act, result.getData());
                } else {
                    HTLogUtils.htlogLoginFail(loginType, null, UserActionResponse.getInstance());
                    UserActionResponse.getInstance().replyActionError(act.action, act.getTag(), 10016, StrUtils.getString(10016));
                }
                // Cleared on both success and failure, after any reply, so later failures reply
                // errors instead of showing toasts.
                UserLogin.isLoginDialogShow = false;
            }

            @Override
            public void onFail(Exception e) {
                HTLogUtils.htlogLoginFail(loginType, null, UserActionResponse.getInstance());
                UserActionResponse.getInstance().replyActionError(act.action, act.getTag(), 10016, StrUtils.getString(10016));
                UserLogin.isLoginDialogShow = false;
            }
        });
    }

    /**
     * 游客登录 old-sdk
     *
     * @param act
     */
    public static void oldVisitorLogin(final Action act) {
        Map<String, Object> extra = act.extra;
        // The udid is required; without it the reply is 10111 and no request is sent.
        String udid = SafeMap.transformTo(extra, "udid", null);
        if (udid == null) {
            UserActionResponse.getInstance().replyActionError("user_old_sdk_visitor_login", act.tag, 10111, StrUtils.getString(10111));
            return;
        }

        // The udid replaces the stored device ID in the request's deviceId field.
        UserLogin.oldVisitorLogin(udid,
                new OnHttpListener<HttpData<LoginData>>() {
                    @Override
                    public void onSucceed(HttpData<LoginData> result) {
                        // A null result ends the callback with no reply to the caller.
                        if (result == null) {
                            return;
                        }
                        LoginData loginData = result.getData();
                        HttpData.Meta meta = result.getMeta();
                        // A non-zero server error code is passed back to the caller as the action
                        // meta with the server's message, instead of the generic 10016.
                        if (meta != null && (meta.getErrCode() != 0)) {
                            HTLogUtils.htlogLoginFail("tourist", null, UserActionResponse.getInstance());
                            Action nAct = new Action("user_old_sdk_visitor_login", act.getTag(), null);
                            nAct.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                            UserActionResponse.getInstance().replyAction(nAct);
                        } else {
                            // A zero error code with no data or no userInfo ends the callback
                            // without a reply.
                            if (loginData == null || loginData.userInfo == null) {
                                return;
                            }
                            HTLogUtils.htlogLoginSuccess("tourist", loginData.isNewUser, UserActionResponse.getInstance());
                            // onUserLogin sends its own success reply; the line after the device
                            // ID update replies again on the same tag with the user info converted
                            // to a map.
                            UserLogin.onUserLogin(new Action("user_old_sdk_visitor_login", act.getTag(), act.extra), result.getData());
                            // The udid becomes the stored device ID only after a successful login,
                            // so later getCommonParams calls send it as deviceId.
                            Utils.setDeviceID(udid);
                            UserActionResponse.getInstance().replyAction("user_old_sdk_visitor_login", act.getTag(), Utils.objectToMap(loginData.userInfo));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        HTLogUtils.htlogLoginFail("tourist", null, UserActionResponse.getInstance());
                        // With the login dialog open, the failure is shown as a toast and the
                        // action gets no error reply.
                        if (isLoginDialogShow) {
                            Utils.showToast("游客登录失败,请检查网络");
                        } else {
                            UserActionResponse.getInstance().replyActionError("user_old_sdk_visitor_login", act.getTag(), 10016, StrUtils.getString(10016));
                        }
                    }
                });
    }

    /**
     * 处理 游客登录 Action
     */
    public static void handleVisitorLogin(final Action act) {
        UserLogin.visitorLogin(new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                // Unlike the old-SDK path, a null result here replies 10016.
                if (result == null) {
                    UserActionResponse.getInstance().replyActionError("user-visitorlogin", act.getTag(), 10016, StrUtils.getString(10016));
                    return;
                }

                LoginData loginData = result.getData();
                HttpData.Meta meta = result.getMeta();
                // A non-zero error code is returned to the caller with the server's code and
                // message.
                if (meta != null && (meta.getErrCode() != 0)) {
                    Action nAct = new Action("user-visitorlogin", act.getTag(), null);
                    nAct.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                    UserActionResponse.getInstance().replyAction(nAct);
                } else {
                    // A zero error code with no data or no userInfo returns without replying.
                    if (loginData == null || loginData.userInfo == null) {
                        return;
                    }

                    HTLogUtils.htlogLoginSuccess("tourist", loginData.isNewUser, UserActionResponse.getInstance());

                    // onUserLogin replies success, and the next line replies again with the user
                    // info as a map.
                    UserLogin.onUserLogin(new Action("user-visitorlogin", act.getTag(), act.extra), result.getData());
                    UserActionResponse.getInstance().replyAction("user-visitorlogin", act.getTag(), Utils.objectToMap(loginData.userInfo));
                }
            }

            @Override
            public void onFail(Exception e) {
                HTLogUtils.htlogLoginFail("tourist", null, UserActionResponse.getInstance());

                UserActionResponse.getInstance().replyActionError("user-visitorlogin", act.getTag(), 10016, StrUtils.getString(10016));
            }
        });
    }

    /**
     * 处理 退出登录 Action
     *
     * @param act
     */
    public static void handleLogout(Action act) {
        // The device ID and stored user are read before the keys are removed below; after removal
        // the unique ID would no longer be available for the native message.
        String deviceID = Utils.getDeviceID();
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        // Stays empty when no user is stored. If the stored user has a null uniqueId,
        // String.valueOf below sends the text "null".
        String pid = "";
        if (userInfo != null) {
            pid = userInfo.uniqueId;
        }

        Utils.removeObjectByKey("userinfo");
        Utils.removeObjectByKey("token");

        // Null until the first successful login has created a HeartBeat.
        if (UserLogin.heartBeat != null) {
            UserLogin.heartBeat.stopHeartBeat();
        }

        Map<String, Object> data = new HashMap<>();
        data.put("dId", deviceID);
        data.put("pId", String.valueOf(pid));
        // The native side is told about the logout first, then the caller gets its success reply,
        // then the logout is logged.
        UserActionResponse.getInstance().replyActionToNative("native-user-logout", act.getTag(), data);
        UserActionResponse.getInstance().replyActionSuccess(act.action, act.getTag(), null);
        HTLogUtils.htlogLogout(UserActionResponse.getInstance());
    }

    /**
     * 处理 token登录 Action
     *
     * @param act
     */
    public static void handleTokenLogin(final Action act) {
        Map<String, Object> params = getCommonParams();

        // The token is the one onUserLogin stored; without it the reply is 10018 and no request is
        // sent.
        String token = Utils.getObjectByKey("token", String.class);
        if (token == null) {
            UserActionResponse.getInstance().replyActionError("user-tokenlogin", act.getTag(), 10018, StrUtils.getString(10018));
            return;
        }

        params.put("token", token);
        // The same parameter map goes both to the API object and into the JSON body.
        TokenLoginApi tokenLoginApi = new TokenLoginApi(params);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(tokenLoginApi)
                .json(params)
                .request(new OnHttpListener<HttpData<LoginData>>() {
                    @Override
                    public void onSucceed(HttpData<LoginData> result) {
                        // Null data replies 10016 directly; other rejections (needLogin or no
                        // userInfo) are reported by onUserLogin.
                        if (result != null && result.getData() != null) {
                            HTLogUtils.htlogLoginSuccess("token", result.getData().isNewUser, UserActionResponse.getInstance());
                            UserLogin.onUserLogin(new Action("user-tokenlogin", act.getTag(), act.extra), result.getData());
                        } else {
                            UserActionResponse.getInstance().replyActionError("user-tokenlogin", act.getTag(), 10016, StrUtils.getString(10016));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        HTLogUtils.htlogLoginFail("token", null, UserActionResponse.getInstance());

                        UserActionResponse.getInstance().replyActionError("user-tokenlogin", act.getTag(), 10016, StrUtils.getString(10016));
                    }
                });
    }

    /**
     * 处理 发验证码 Action
     *
     * @param act
     */
    public static void handleSendVerifyCode(final Action act) {
        Map<String, Object> extra = act.extra;
        sendVerifyCode(extra, new OnHttpListener<HttpData<ResultData>>() {
            @Override
            public void onSucceed(HttpData<ResultData> result) {
                // Success needs a meta with error code 0; a null result, a null meta or any
                // non-zero code all fall through to the 10019 reply.
                if (result != null) {
                    HttpData.Meta meta = result.getMeta();
                    if (meta != null && meta.getErrCode() == 0) {
                        UserActionResponse.getInstance().replyActionSuccess("send_verify_code", act.getTag());
                        return;
                    }
                }

                UserActionResponse.getInstance().replyActionError("send_verify_code", act.getTag(), 10019, StrUtils.getString(10019));
            }

            @Override
            public void onFail(Exception e) {

                UserActionResponse.getInstance().replyActionError("send_verify_code", act.getTag(), 10019, StrUtils.getString(10019));
            }
        });
    }

    /**
     * 处理 显示登录弹窗 Action
     *
     * @param act
     */
    public static void handleShowLoginDialog(final Action act) {
        // The flag is set before any branch, so it stays true even when the native one-key flow is
        // started and no dialog is shown.
        UserLogin.isLoginDialogShow = true;
        Map<String, Object> extra = act.extra;
        String dialogType = SafeMap.transformTo(extra, "dialogType", "");
        boolean fromOnekey = SafeMap.transformTo(extra, "fromOnekey", false);
        boolean isHiddenClose = SafeMap.transformTo(extra, "isHiddenClose", false);
        // When the extras lack agreeProtocol, the current config value is kept as the default, so
        // the agreement state is unchanged.
        boolean isAgreeProtocol = SafeMap.transformTo(extra, "agreeProtocol", AppSDK.getInstance().getLoginConfig().isAgreeChecked());
        boolean showOtherLogin = SafeMap.transformTo(extra, "showOtherLogin", true);
        // The config is updated before branching, so these settings are in place even on the paths
        // that return early to the native one-key flow.
        AppSDK.getInstance().getLoginConfig().setDialogHiddenClose(isHiddenClose);
        AppSDK.getInstance().getLoginConfig().setAgreeChecked(isAgreeProtocol);
        AppSDK.getInstance().getLoginConfig().setShowOtherLoginView(showOtherLogin);
        // For the one-key type, a dialog is built only when fromOnekey is true; otherwise the
        // extras go to the native side to start one-key auth and the existing dialog is left open.
        if (dialogType.equals("app-one-key-mobile")) {
            if (!fromOnekey) {
                //走一键登录 拉取数据
                UserActionResponse.getInstance().replyActionToNative("native-start-onekey-auth", act.getTag(), extra);
                return;
            }
            closeCurrentDialog();
            currentDialog = new LoginDialog(act, dialogType);
        } else {
            closeCurrentDialog();
            // Other dialog types are mapped through the login config. An existing dialog has
            // already been closed at this point, so if the mapped type is one-key, no dialog
            // remains open.
            String loginType = LoginConfig.getLoginTypeFromConfig(dialogType);
            if (loginType.equals("app-one-key-mobile")) {
                UserActionResponse.getInstance().replyActionToNative("native-start-onekey-auth", act.getTag(), extra);
                return;
            }
            currentDialog = new LoginDialog(act, dialogType);
        }
        currentDialog.show();
    }

    /**
     * Clearing the field after dismiss keeps a later call from dismissing the same dialog again.
     */
    private static void closeCurrentDialog() {
        if (currentDialog != null) {
            //之前有弹窗 需要先关闭
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Takes the reply action and the server's login data; every login path calls it after the
     * server answers.
     */
    public static void onUserLogin(Action act, LoginData loginData) {
        // Null data means a failed login: a toast when the dialog is open, otherwise a 10016 reply
        // on the action.
        if (loginData == null) {
            if (isLoginDialogShow) {
                Utils.showToast(StrUtils.getString(10016));
            } else {
                UserActionResponse.getInstance().replyActionError(act.action, act.getTag(), 10016, StrUtils.getString(10016));
            }
            return;
        }

        // A server flag asking for a new login is treated the same as missing user info.
        if (loginData.needLogin || loginData.userInfo == null) {

            if (isLoginDialogShow) {
                Utils.showToast(StrUtils.getString(10016));
            } else {
                UserActionResponse.getInstance().replyActionError(act.action, act.getTag(), 10016, StrUtils.getString(10016));
            }

        } else {
            // These keys are read again by handleTokenLogin (token) and handleLogout (userinfo).
            Utils.setObjectByKey("token", loginData.token);
            Utils.setObjectByKey("userinfo", loginData.userInfo);
            // The conversion result may be null; a null user skips the real-name checks below.
            UserInfo user = UserInfo.transFormToUserInfo(loginData.userInfo);
            UserActionResponse.getInstance().replyActionSuccess(act.action, act.getTag(), loginData.userInfo);
            Log.d(TAG, "登录Action = " + act.action);

            // A new HeartBeat is built from the server's ping interval in seconds on every
            // successful login.
            UserLogin.heartBeat = new HeartBeat(loginData.pingDurationSec);
            // Real-name handling is skipped entirely when the config disables it.
            if (!AppSDK.getInstance().getAppSDKConfig().isDisableRealName && user != null) {
                Map<String, Object> param = new HashMap<>();
                Log.d(TAG, "loginRealName==" + loginData.loginRealName);
                Log.d(TAG, "user.isRealName==" + user.isRealName);
                // With loginRealName 1 and the user not yet verified, the native side is asked to
                // show real-name auth with isHiddenClose true; a verified user instead triggers
                // the heartbeat-config message, unless anti-addiction is disabled.
                if (loginData.loginRealName == 1) {
                    if (user.isRealName) {
                        //需要提醒实名认证 并且已经实名认证了  再检查是否需要提醒防沉迷
                        if (!AppSDK.getInstance().getAppSDKConfig().isDisableAntiAddiction) {
                            //需要提醒防沉迷
                            UserActionResponse.getInstance().replyActionToNative("native-heart-beat-config", act.getTag(), null);
                        }
                    } else {
                        //需要提醒实名认证   还没实名
                        param.put("isHiddenClose", true);
                        UserActionResponse.getInstance().replyActionToNative("native-show-real-name-auth", act.getTag(), param);
                    }
                } else if (loginData.loginRealName == 2) {
                    // Value 2 follows the same rules but sends isHiddenClose false; any value
                    // other than 1 or 2 sends nothing to native.
                    if (user.isRealName) {
                        //可选认证  已经实名
                        if (!AppSDK.getInstance().getAppSDKConfig().isDisableAntiAddiction) {
                            //需要提醒防沉迷
                            UserActionResponse.getInstance().replyActionToNative("native-heart-beat-config", act.getTag(), null);
                        }

                    } else {
                        //可选认证  还没实名
                        param.put("isHiddenClose", false);
                        UserActionResponse.getInstance().replyActionToNative("native-show-real-name-auth", act.getTag(), param);
                    }

                }
            }

            //showLoginDialog 成功之后需要关闭弹窗
            if (isLoginDialogShow) {
                // Closes only the dialog; isLoginDialogShow itself is left as it is.
                closeCurrentDialog();
            }
        }
    }


    public static Map<String, Object> getCommonParams() {
        // A fresh map, so the caller's own map is not touched.
        Map<String, Object> param = new HashMap<>();
        return getCommonParams(param);
    }

    /**
     * Writes into the given map and returns that same map; a null map is returned as null, which
     * codeLogin checks.
     */
    public static Map<String, Object> getCommonParams(Map<String, Object> param) {
        if (param != null) {
            param.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
            param.put("deviceId", Utils.getDeviceID());
            if (AppSDK.getInstance().getAppSDKConfig().Channel != null) {
                param.put("channel", AppSDK.getInstance().getAppSDKConfig().Channel);
            }
            // String.valueOf turns a null Android ID into the text "null" instead of leaving it
            // out.
            param.put("androidId", String.valueOf(Utils.getAndroidID()));
            param.put("sysInfo", "{\"system\":\"Android\"}");
            SignCheck signCheck = new SignCheck();
            // The timestamp is in seconds. The sign is the MD5 of "os=android", "signPrint=" plus
            // the SHA256 certificate fingerprint, and "timestamp=" plus the same seconds value,
            // which is also sent below.
            long ts = System.currentTimeMillis() / 1000;
            String sign = Utils.stringToMd5("os=androidsignPrint=" + signCheck.getCertificateSHA1Fingerprint("SHA256") + "timestamp=" + ts);
            param.put("checkSign", sign);
            param.put("timestamp", ts);
            if (AppSDK.getInstance().getAppSDKConfig().BlackBox != null) {
                param.put("tongdunBlackBox", AppSDK.getInstance().getAppSDKConfig().BlackBox);
            }
            // When OAID support is on, oaId is added even if the OAID value is null.
            if (AppSDK.getInstance().getAppSDKConfig().isSupportOAID) {
                param.put("oaId", AppSDK.getInstance().getAppSDKConfig().OAID);
            }
        }
        return param;
    }


    /**
     * 登录弹窗中的游客登录
     */
    public static void visitorLogin(final Action act) {
        // The dialog variant of visitor login; its replies use the "user_login_show_dialog"
        // action.
        UserLogin.visitorLogin(new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                // A null result, or a zero code with no data or no userInfo, ends without any
                // reply.
                if (result == null) {
                    return;
                }
                LoginData loginData = result.getData();
                HttpData.Meta meta = result.getMeta();
                if (meta != null && (meta.getErrCode() != 0)) {
                    HTLogUtils.htlogLoginFail("tourist", null, UserActionResponse.getInstance());
                    Action nAct = new Action("user_login_show_dialog", act.getTag(), null);
                    nAct.meta = new Action.ActionMeta(meta.getErrCode(), meta.getMessage());
                    UserActionResponse.getInstance().replyAction(nAct);
                } else {
                    if (loginData == null || loginData.userInfo == null) {
                        return;
                    }
                    HTLogUtils.htlogLoginSuccess("tourist", loginData.isNewUser, UserActionResponse.getInstance());
                    UserLogin.onUserLogin(new Action("user_login_show_dialog", act.getTag(), act.extra), result.getData());
                    UserActionResponse.getInstance().replyAction("user_login_show_dialog", act.getTag(), Utils.objectToMap(loginData.userInfo));
                }
            }

            @Override
            public void onFail(Exception e) {
                HTLogUtils.htlogLoginFail("tourist", null, UserActionResponse.getInstance());
                // While the dialog is open, failure is a toast; otherwise the caller gets 10016.
                if (isLoginDialogShow) {
                    Utils.showToast("游客登录失败,请检查网络");
                } else {
                    UserActionResponse.getInstance().replyActionError("user_login_show_dialog", act.getTag(), 10016, StrUtils.getString(10016));
                }
            }
        });
    }

    public static void visitorLogin(OnHttpListener<HttpData<LoginData>> listener) {
        Map<String, Object> params = getCommonParams();
        // The "tp" value selects the visitor login type; the deviceId comes from the stored device
        // ID.
        params.put("tp", "app-visitor");
        UserLoginApi loginApi = new UserLoginApi(params);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(loginApi)
                .json(params)
                .request(listener);
    }

    public static void oldVisitorLogin(String udid, OnHttpListener<HttpData<LoginData>> listener) {
        Map<String, Object> params = getCommonParams();
        // Must run after getCommonParams, which has already set deviceId from storage; this line
        // overwrites it with the given udid.
        params.put("deviceId", udid);
        params.put("tp", "app-visitor");

        UserLoginApi loginApi = new UserLoginApi(params);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(loginApi)
                .json(params)
                .request(listener);
    }


    public static void codeLogin(Map<String, Object> extra, OnHttpListener<HttpData<LoginData>> listener) {
        // The caller's extras become the request body, with the common fields added in place.
        Map<String, Object> params = getCommonParams(extra);

        if (params == null) {
            return;
        }

        // This request sends a JSON string built from the map, where the other requests pass the
        // map itself.
        String jsonParams = Utils.mapToJson(params);
        UserLoginApi loginApi = new UserLoginApi(params);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(loginApi)
                .json(jsonParams)
                .request(listener);
    }


    public static void sendVerifyCode(Map<String, Object> extra, OnHttpListener<HttpData<ResultData>> listener) {
        // The extras are augmented in place. No null check is made here, so null extras give null
        // parameters.
        Map<String, Object> params = getCommonParams(extra);

        SendVerifyCodeApi sendVerifyCodeApi = new SendVerifyCodeApi();
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(sendVerifyCodeApi)
                .json(params)
                .request(listener);
    }
}
