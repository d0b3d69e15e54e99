/*
 * Accepts log actions from the game and from other modules, adds the game id, the device id and
 * the stored user's uniqueId, and posts them with PostLogApi. Game actions are answered with
 * success, with the server's error code and message, or with 10107; native ones get no answer. A
 * reply also needs the activity to be alive when the response arrives, since BaseRequest drops
 * answers for a destroyed one.
 */
package com.lanbero.htlog;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.ResultData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.htlog.request.PostLogApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The log module: posts the game's logs (report_log_post, htlog-report) and the SDK's own events
 * (native-htlog-report) to the platform server.
 */
public class HTLogActionResponse extends ActionResponse {

    public HTLogActionResponse() throws SingletonException {
        super();
    }

    public static HTLogActionResponse getInstance() {
        try {
            // Null when the shared instance cannot be had.
            return getInstance(HTLogActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        HTLogActionResponse instance = getInstance();
        // All three names go to the same instance; onAction handles the first two and
        // onNativeAction the third.
        ActionCenter.getInstance().addAction("report_log_post", instance);
        ActionCenter.getInstance().addAction("htlog-report", instance);
        ActionCenter.getInstance().addAction("native-htlog-report", instance);
    }

    @Override
    public void onAction(Action action) {
        switch (action.action) {
            case "report_log_post": {
                List<Object> logs = new ArrayList<>();
                // The whole extra map is posted as a single log.
                logs.add(action.extra);
                postLogs(logs, action);
            }
            break;
            case "htlog-report":
                // A logs value that is missing or is not an ArrayList gives the empty default, so
                // an empty batch is still posted.
                postLogs(SafeMap.transformTo(action.extra, "logs", new ArrayList<>()), action);
                break;
        }
    }

    @Override
    public void onNativeAction(Action action) {
        if ("native-htlog-report".equals(action.action)) {
            // With a null request, the post happens but no reply goes back.
            postLogs(SafeMap.transformTo(action.extra, "logs", new ArrayList<>()), null);
        }
    }

    /**
     * Posts the logs with the common fields; answers the request, when there is one, with success or
     * the error.
     */
    private void postLogs(List<?> logs, final Action request) {
        Map<String, Object> body = new HashMap<>();
        body.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        body.put("deviceId", Utils.getDeviceID());
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        // Sent as null when no user info is stored or when it cannot be read.
        body.put("uniqueId", userInfo == null ? null : userInfo.uniqueId);
        body.put("logs", logs);
        // The anonymous listener class carries HttpData<ResultData>, which BaseRequest reads to
        // parse the answer; a lambda would lose that type.
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new PostLogApi())
                .json(body)
                .request(new OnHttpListener<HttpData<ResultData>>() {
                    @Override
                    public void onSucceed(HttpData<ResultData> result) {
                        if (request == null) {
                            return;
                        }
                        // errCode 0 means success. A meta with another code passes the server's
                        // code and message on, and no meta at all is answered with 10107.
                        if (result.getMeta() != null && result.getMeta().getErrCode() == 0) {
                            replyActionSuccess(request.action, request.getTag());
                        } else if (result.getMeta() != null) {
                            replyActionError(request.action, request.getTag(), result.getMeta().getErrCode(), result.getMeta().getMessage());
                        } else {
                            replyActionError(request.action, request.getTag(), 10107, StrUtils.getString(10107));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        if (request != null) {
                            // Network errors, non-200 statuses and unparseable bodies all end here
                            // and are answered with 10107.
                            replyActionError(request.action, request.getTag(), 10107, StrUtils.getString(10107));
                        }
                    }
                });
    }
}
