/*
 * Answers SDK actions about real-name checks and anti-addiction by registering one shared instance
 * under eight action names with ActionCenter and routing them, through onAction and
 * onNativeAction, to handlers that either show a dialog on the UI thread or send an HTTP request
 * and reply with data or an error code. Native actions also drive a heartbeat loop: the config
 * request starts it, each successful round reads a delay from the server and posts the next round
 * to a Handler, an alert response shows AntiAddictionDialog instead of scheduling, and logout
 * cancels it. currentAction and heartBeatData are shared across these rounds.
 */
package com.lanbero.realname;

import android.os.Handler;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.beans.AntiAddictionData;
import com.lanbero.gamesdk.common.beans.CheckRealNameData;
import com.lanbero.gamesdk.common.beans.HeartBeatData;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.network.request.GetRequest;
import com.lanbero.gamesdk.common.network.request.PostRequest;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.dialog.AntiAddictionDialog;
import com.lanbero.realname.dialog.RealNameAuthDialog;
import com.lanbero.realname.request.AntiAddictionApi;
import com.lanbero.realname.request.CheckRealNameApi;
import com.lanbero.realname.request.HeartBeatApi;

import java.util.HashMap;
import java.util.Map;

public class RealNameActionResponse extends ActionResponse {
    private  static final String TAG = "RealNameActionResponse";
    /**
     * Action that the heartbeat loop replies to and shows dialogs for. Each handleAutoHeartBeat
     * call replaces it, and logout clears it.
     */
    private Action currentAction = null;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this instance, and delayed heartbeat rounds run there.
     */
    private final Handler autoBeatHandler = new Handler();
    /**
     * Reads currentAction when it fires, not when it is posted, so a round started after
     * scheduling decides which action the next round reports to.
     */
    private final Runnable heartBeatRunnable = () -> {
            handleAutoHeartBeat(currentAction);
    };
    /**
     * Holds the body of the last heartbeat round whose meta errCode was 0; requestHeartBeat reads
     * its delay and is only called right after this is set to a non-null value.
     */
    private HeartBeatData heartBeatData = null;

    public RealNameActionResponse() throws SingletonException {
        super();
    }

    /**
     * Returns the shared instance held by the ActionResponse base class, or null if that lookup
     * throws any exception; registerAction and the dialogs call through this.
     */
    public static RealNameActionResponse getInstance() {
        try {
            return getInstance(RealNameActionResponse.class);
        }catch (Exception ex){
            return null;
        }
    }

    @Override
    public void registerAction() {
        // Every name below maps to this same instance; the first three are handled by the switch
        // in onAction and the last five by the switch in onNativeAction, so a new name must be
        // added both here and in the matching switch.
        RealNameActionResponse instance = getInstance();
        ActionCenter.getInstance().addAction("real_name_show_auth", instance);
        ActionCenter.getInstance().addAction("get_addiction_config", instance);
        ActionCenter.getInstance().addAction("real_name_check", instance);
        ActionCenter.getInstance().addAction("native-show-real-name-auth", instance);
        ActionCenter.getInstance().addAction("native-shwo-anti-addiction-dialog", instance);
        ActionCenter.getInstance().addAction("native-auto-heart-beat", instance);
        ActionCenter.getInstance().addAction("native-heart-beat-config", instance);
        ActionCenter.getInstance().addAction("native-user-logout", instance);
    }

    private void handleRealNameAuth(Action act) {
        // runOnUiThread makes the dialog get built and shown on the activity's UI thread, whatever
        // thread delivered the action.
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RealNameAuthDialog realNameAuthDialog = new RealNameAuthDialog(act);
                realNameAuthDialog.show();
            }
        });
    }

    private void handleAntiAddictionDlg(Action act) {
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes the alert from the action's extra map under the key alertInfo, defaulting
                // to null; with null the dialog keeps its layout's default buttons and texts.
                AlertInfo alertInfo = SafeMap.transformTo(act.extra, "alertInfo", null);
                AntiAddictionDialog antiAddictionDialog = new AntiAddictionDialog(act, alertInfo);
                antiAddictionDialog.show();
            }
        });
    }

    private void handleAddictionConfig(Action act) {
        // The request is tied to the activity lifecycle from AppSDK. A success with meta errCode 0
        // replies the data converted to a map; a null body, missing meta, non-zero errCode or
        // transport failure all reply error 10047.
        GetRequest getRequest = EasyHttp.get(AppSDK.getInstance().getActivityLifecycle());
        getRequest.api(new AntiAddictionApi())
                .request(new OnHttpListener<HttpData<AntiAddictionData>>() {

                    @Override
                    public void onSucceed(HttpData<AntiAddictionData> data) {
                        if(data != null && data.getMeta() != null && data.getMeta().getErrCode() == 0) {
                            AntiAddictionData antiAddictionData = data.getData();
                            replyAction(act.action, act.getTag(), Utils.objectToMap(antiAddictionData));
                        } else {
                            replyActionError(act.action, act.getTag(), 10047, StrUtils.getString(10047));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        replyActionError(act.action, act.getTag(), 10047, StrUtils.getString(10047));
                    }
                });
    }

    /**
     * One heartbeat round: reads the saved userinfo object and, if it exists, POSTs the game id,
     * user fields and the current time in seconds as JSON. With no stored user the method returns
     * without a request, so no reply is sent and no next round is scheduled.
     */
    private void handleAutoHeartBeat(Action act) {
        currentAction = act;
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        if(userInfo != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
            params.put("uniqueId", userInfo.uniqueId);
            params.put("isRealName", userInfo.isRealName);
            params.put("birthday", userInfo.birthday);
            // Integer division drops the milliseconds, e.g. 5123 ms becomes 5 seconds.
            long currentSecondTimestamp = System.currentTimeMillis() / 1000;
            params.put("timestamp", currentSecondTimestamp);

            PostRequest postRequest = EasyHttp.post(AppSDK.getInstance().getActivityLifecycle());
            postRequest.api(new HeartBeatApi())
                    .json(params)
                    .request(new OnHttpListener<HttpData<HeartBeatData>>() {

                        @Override
                        public void onSucceed(HttpData<HeartBeatData> data) {
                            // A null body or missing meta ends the round with no reply and no next
                            // round.
                            if(data != null && data.getMeta() != null) {
                                if (data.getMeta().getErrCode() == 0) {
                                    heartBeatData = data.getData();
                                    if(heartBeatData != null) {
                                        // An alert ends the loop: the dialog is shown for
                                        // currentAction, which may be null after a logout, and no
                                        // next round is posted.
                                        if(heartBeatData.getAlertInfo() != null) {
                                            AntiAddictionDialog antiAddictionDialog = new AntiAddictionDialog(currentAction, heartBeatData.getAlertInfo());
                                            antiAddictionDialog.show();
                                        } else if (currentAction == act) {
                                            // After a logout or a newer round's start, this
                                            // round schedules no next one.
                                            requestHeartBeat();
                                        }
                                    } else {
                                        // errCode 0 with no data body replies 10054 and schedules
                                        // nothing; a non-zero errCode replies 10107 below, also
                                        // without scheduling.
                                        replyActionError(act.action, act.getTag(), 10054, StrUtils.getString(10054));
                                    }
                                } else {
                                    replyActionError(act.action, act.getTag(), 10107, StrUtils.getString(10107));
                                }
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            // A transport failure replies 10053 and also stops the loop, because
                            // only the success path reschedules.
                            replyActionError(act.action, act.getTag(), 10053, StrUtils.getString(10053));
                        }
                    });
        }
    }

    /**
     * Posts heartBeatRunnable after the server's delay in seconds, e.g. a delay of 30 posts it
     * 30000 ms later; a delay of 0 or less schedules nothing, which ends the loop.
     */
    private void requestHeartBeat() {
        int requestDelay = heartBeatData.getDelay();
        if(requestDelay > 0) {
            Log.d(TAG, "请求间隔时间="+requestDelay+"秒");
            autoBeatHandler.postDelayed(heartBeatRunnable, requestDelay*1000);
        }
    }

    /**
     * Sends the same AntiAddictionApi request as handleAddictionConfig but never replies: it
     * starts the heartbeat loop only when the config's antiAddiction value is 1, and any other
     * result, including a failure, leaves the loop off.
     */
    private void handleBeatConfig(Action act) {
        GetRequest getRequest = EasyHttp.get(AppSDK.getInstance().getActivityLifecycle());
        getRequest.api(new AntiAddictionApi())
                .request(new OnHttpListener<HttpData<AntiAddictionData>>() {
                    @Override
                    public void onSucceed(HttpData<AntiAddictionData> data) {
                        if(data != null && data.getMeta() != null) {
                            if (data.getMeta().getErrCode() == 0) {
                                AntiAddictionData antiAddictionData = data.getData();
                                if(antiAddictionData != null && antiAddictionData.getAntiAddiction() == 1) {
                                    handleAutoHeartBeat(act);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                    }
                });
    }

    /**
     * A success with errCode 0 replies the check data as a map through replyActionSuccess; a null
     * body, missing meta or non-zero errCode replies 10052, and a transport failure replies 10051.
     */
    private void handleCheckRealName(Action act) {
        GetRequest getRequest = EasyHttp.get(AppSDK.getInstance().getActivityLifecycle());
        getRequest.api(new CheckRealNameApi())
                .request(new OnHttpListener<HttpData<CheckRealNameData>>() {
                    @Override
                    public void onSucceed(HttpData<CheckRealNameData> data) {
                        if(data != null && data.getMeta() != null && data.getMeta().getErrCode() == 0) {
                            CheckRealNameData checkRealNameData = data.getData();
                            replyActionSuccess(act.action, act.getTag(), Utils.objectToMap(checkRealNameData));
                        } else {
                            replyActionError(act.action, act.getTag(), 10052, StrUtils.getString(10052));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        replyActionError(act.action, act.getTag(), 10051, StrUtils.getString(10051));
                    }
                });
    }


    /**
     * Removes a pending heartbeat round, if there is one, and ends a round still in flight.
     */
    private void handleUserLogout(Action action){
        if(autoBeatHandler != null && heartBeatRunnable != null) {
            autoBeatHandler.removeCallbacks(heartBeatRunnable);
        }
        // Clearing this makes the currentAction == act test fail in an in-flight round's success
        // handler, so that round posts nothing.
        currentAction = null;
    }

    @Override
    public void onAction(Action action) {
        // Names not listed here are ignored; the native-prefixed names are handled in
        // onNativeAction instead.
        switch (action.action) {
            case "real_name_show_auth":{
                handleRealNameAuth(action);
            }break;
            case "get_addiction_config": {
                handleAddictionConfig(action);
            }break;
            case "real_name_check": {
                handleCheckRealName(action);
            }break;
        }
    }

    @Override
    public void onNativeAction(Action action) {
        // native-show-real-name-auth shares handleRealNameAuth with real_name_show_auth;
        // native-auto-heart-beat starts a round directly, skipping the config check that
        // native-heart-beat-config performs first.
        switch (action.action) {
            case "native-show-real-name-auth":{
                handleRealNameAuth(action);
            }break;
            case "native-shwo-anti-addiction-dialog":{
                handleAntiAddictionDlg(action);
            }break;
            case "native-auto-heart-beat":{
                handleAutoHeartBeat(action);
            }break;
            case "native-heart-beat-config":{
                handleBeatConfig(action);
            }break;
            case "native-user-logout":{
                handleUserLogout(action);
            }break;
        }
    }
}
