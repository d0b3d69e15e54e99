/*
 * Answers five game-side requests from one singleton. The three plain platform queries and the
 * role binding go through post(), which merges the request's extra with game id, device id and the
 * stored user's uniqueId, then replies with the server's data or error. Role binding is skipped
 * when the same account id was already bound, with boundAccountId acting as a one-entry cache that
 * only a successful bind updates. The Umeng request optionally records an event and then replies
 * with the test device info. Nothing is handled from native.
 */
package com.lanbero.platform;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.platform.request.AccountIdApi;
import com.lanbero.platform.request.CheckSwitchApi;
import com.lanbero.platform.request.NoticeApi;
import com.lanbero.platform.request.RtcTokenApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform queries (switches, notices, RTC token, role account id) to the platform server, and
 * Umeng's device info and events.
 */
public class PlatformActionResponse extends ActionResponse {
    /**
     * The role account id last bound; sent again only when it changes or with isForce.
     */
    private String boundAccountId = null;

    public PlatformActionResponse() throws SingletonException {
        super();
    }

    public static PlatformActionResponse getInstance() {
        try {
            return getInstance(PlatformActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        PlatformActionResponse instance = getInstance();
        // Each name maps to one case in onAction, so the strings must match the switch labels
        // exactly.
        ActionCenter.getInstance().addAction("get-check-switchs", instance);
        ActionCenter.getInstance().addAction("get-notice-info", instance);
        ActionCenter.getInstance().addAction("get_rtc_token", instance);
        ActionCenter.getInstance().addAction("user_account_id", instance);
        ActionCenter.getInstance().addAction("umeng-get-device", instance);
    }

    @Override
    public void onAction(Action action) {
        switch (action.action) {
            case "get-check-switchs":
                post(new CheckSwitchApi(), action, null);
                break;
            case "get-notice-info":
                post(new NoticeApi(), action, null);
                break;
            case "get_rtc_token":
                post(new RtcTokenApi(), action, null);
                break;
            case "user_account_id": {
                String accountId = SafeMap.transformTo(action.extra, "userAccountId", "");
                // Repeating the last successfully bound id without isForce answers at once with
                // that id and sends no request; e.g. binding "r1" twice sends one request. Before
                // any bind succeeds boundAccountId is null, so the first call always posts, even
                // with an empty id.
                if (!SafeMap.transformTo(action.extra, "isForce", false) && accountId.equals(boundAccountId)) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("userAccountId", accountId);
                    replyActionSuccess(action.action, action.getTag(), data);
                } else {
                    // The id is passed on so post() records it only after the server accepts it.
                    post(new AccountIdApi(), action, accountId);
                }
            }
            break;
            case "umeng-get-device":
                umengDevice(action);
                break;
        }
    }

    @Override
    public void onNativeAction(Action action) {
    }

    /**
     * Sends the request's fields with the common ones and answers the server's data or its error;
     * a bound account id is kept once the server took it.
     */
    private void post(IRequestApi api, final Action action, final String accountId) {
        Map<String, Object> body = new HashMap<>();
        if (action.extra != null) {
            // The request's extra fields go in first, so the common fields below overwrite any of
            // the same name; e.g. a gameId in extra is replaced by the configured one.
            body.putAll(Utils.objectToMap(action.extra));
        }
        body.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        body.put("deviceId", Utils.getDeviceID());
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        // Without a stored user, uniqueId is sent as null.
        body.put("uniqueId", userInfo == null ? null : userInfo.uniqueId);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(api)
                .json(body)
                .request(new OnHttpListener<HttpData<Map<String, Object>>>() {
                    @Override
                    public void onSucceed(HttpData<Map<String, Object>> result) {
                        // No meta is treated as a failure with 10107; a non-zero errCode is passed
                        // through with the server's message.
                        if (result.getMeta() == null) {
                            replyActionError(action.action, action.getTag(), 10107, StrUtils.getString(10107));
                        } else if (result.getMeta().getErrCode() != 0) {
                            replyActionError(action.action, action.getTag(), result.getMeta().getErrCode(), result.getMeta().getMessage());
                        } else {
                            // Only the bind call passes an accountId, so only it updates the
                            // cache, and only after a success.
                            if (accountId != null) {
                                boundAccountId = accountId;
                            }
                            replyActionSuccess(action.action, action.getTag(), result.getData());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        replyActionError(action.action, action.getTag(), 10107, StrUtils.getString(10107));
                    }
                });
    }

    /**
     * Records the event first when extra carries eventId (umengEvent), then answers the device info.
     */
    private void umengDevice(Action action) {
        // eventId is optional; without it, only the device info is answered.
        String eventId = SafeMap.transformTo(action.extra, "eventId", null);
        if (eventId != null) {
            Map<String, String> attributes = new HashMap<>();
            Map<?, ?> given = SafeMap.transformTo(action.extra, "attributes", new HashMap<>());
            // Keys and values are stringified because onEventValue takes a String map; e.g.
            // {level: 3} becomes {"level": "3"}.
            for (Map.Entry<?, ?> entry : given.entrySet()) {
                attributes.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            // duration defaults to 0 when absent.
            MobclickAgent.onEventValue(AppSDK.getInstance().getActContext(), eventId, attributes, SafeMap.transformTo(action.extra, "duration", 0));
        }
        // The first two entries of Umeng's test device info are returned as deviceId and mac.
        String[] info = UMConfigure.getTestDeviceInfo(AppSDK.getInstance().getActContext());
        Map<String, Object> data = new HashMap<>();
        data.put("deviceId", info[0]);
        data.put("mac", info[1]);
        replyActionSuccess(action.action, action.getTag(), data);
    }
}
