/*
 * Routes two game-side requests (an Alipay payment and a goods pay dialog) and one native reply
 * through a single registered singleton. A goods request loads the goods from the server and opens
 * PayDialog, whose pay button comes back into pay(). pay() sends the order amount to the payment
 * check unless anti-addiction is disabled, then either starts Alipay or parks the request in
 * pendingPay and asks native code to show the anti-addiction dialog. The native reply then answers
 * the parked request with the dialog's code and message. Alipay runs on a worker thread, and its
 * answer is posted back to the main thread.
 */
package com.lanbero.pay;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.AlertInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.pay.dialog.PayDialog;
import com.lanbero.pay.request.GoodsApi;
import com.lanbero.pay.request.PayCheckApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay module: Alipay payments (ali-pay) and the goods pay dialog (show-pay-dialog). Each
 * payment is first checked with the server's anti-addiction payment limits; an alert shows the
 * anti-addiction dialog, whose answer (native-pay-real-auth-reply) answers the payment.
 */
public class PayActionResponse extends ActionResponse {
    /**
     * The payment waiting for the anti-addiction dialog's answer.
     */
    private Action pendingPay = null;

    public PayActionResponse() throws SingletonException {
        super();
    }

    /**
     * Wraps the base class's singleton lookup; any exception from it becomes a null result.
     */
    public static PayActionResponse getInstance() {
        try {
            return getInstance(PayActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        PayActionResponse instance = getInstance();
        // One instance is registered under all three names: native-pay-real-auth-reply is handled
        // in onNativeAction, while onAction handles the other two.
        ActionCenter.getInstance().addAction("ali-pay", instance);
        ActionCenter.getInstance().addAction("show-pay-dialog", instance);
        ActionCenter.getInstance().addAction("native-pay-real-auth-reply", instance);
    }

    @Override
    public void onAction(Action action) {
        switch (action.action) {
            case "ali-pay":
                // A missing orderInfo becomes an empty string, which is still passed on to the
                // check and to Alipay.
                pay(action, SafeMap.transformTo(action.extra, "orderInfo", ""));
                break;
            case "show-pay-dialog":
                showPayDialog(action);
                break;
        }
    }

    @Override
    public void onNativeAction(Action action) {
        // Answers only when a payment is waiting and the reply carries meta. The waiting request
        // gets the dialog's errCode and errMsg under its own action name and tag, then is cleared
        // so a second reply is ignored.
        if ("native-pay-real-auth-reply".equals(action.action) && pendingPay != null && action.meta != null) {
            replyActionError(pendingPay.action, pendingPay.getTag(), action.meta.errCode, action.meta.errMsg);
            pendingPay = null;
        }
    }

    private void showPayDialog(final Action action) {
        String goodsId = SafeMap.transformTo(action.extra, "goodsId", "");
        EasyHttp.get(AppSDK.getInstance().getActivityLifecycle())
                .api(new GoodsApi(goodsId))
                .request(new OnHttpListener<HttpData<Map<String, Object>>>() {
                    @Override
                    public void onSucceed(HttpData<Map<String, Object>> result) {
                        // A missing meta, a non-zero errCode or missing data all end the request
                        // without a dialog; replyError uses the server's code and message when
                        // meta exists.
                        if (result.getMeta() == null || result.getMeta().getErrCode() != 0 || result.getData() == null) {
                            replyError(action, result.getMeta());
                            return;
                        }
                        new PayDialog(action, result.getData()).show();
                    }

                    @Override
                    public void onFail(Exception e) {
                        replyActionError(action.action, action.getTag(), 10107, StrUtils.getString(10107));
                    }
                });
    }

    /**
     * Answers with 10107 and its StrUtils text when the server sent no meta, and otherwise with
     * the server's own code and message.
     */
    private void replyError(Action action, HttpData.Meta meta) {
        if (meta == null) {
            replyActionError(action.action, action.getTag(), 10107, StrUtils.getString(10107));
        } else {
            replyActionError(action.action, action.getTag(), meta.getErrCode(), meta.getMessage());
        }
    }

    /**
     * Pays orderInfo for the request, after the anti-addiction payment check unless it is off.
     */
    public void pay(final Action request, final String orderInfo) {
        // With anti-addiction disabled, the server check is skipped and Alipay starts at once.
        if (AppSDK.getInstance().getAppSDKConfig().isDisableAntiAddiction) {
            alipay(request, orderInfo);
            return;
        }
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        // With no stored user, a null uniqueId is sent rather than skipping the check.
        params.put("uniqueId", userInfo == null ? null : userInfo.uniqueId);
        params.put("amount", orderAmount(orderInfo));
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new PayCheckApi())
                .json(params)
                .request(new OnHttpListener<HttpData<Map<String, Object>>>() {
                    @Override
                    public void onSucceed(HttpData<Map<String, Object>> result) {
                        if (result.getMeta() == null || result.getMeta().getErrCode() != 0) {
                            replyError(request, result.getMeta());
                            return;
                        }
                        // An errCode of 0 with no alertInfo in the data means the payment goes
                        // ahead.
                        Object alert = result.getData() == null ? null : result.getData().get("alertInfo");
                        if (alert == null) {
                            alipay(request, orderInfo);
                            return;
                        }
                        // The request is parked before native is asked to show the dialog, so the
                        // reply in onNativeAction finds it; a later check that also alerts
                        // replaces it.
                        pendingPay = request;
                        Map<String, Object> extra = new HashMap<>();
                        // alertInfo arrives as a generic map and is converted to AlertInfo with
                        // the shared mapper before being handed to native.
                        extra.put("alertInfo", Utils.MAPPER.convertValue(alert, AlertInfo.class));
                        replyActionToNative("native-shwo-anti-addiction-dialog", request.getTag(), extra);
                    }

                    @Override
                    public void onFail(Exception e) {
                        replyActionError(request.action, request.getTag(), 10107, StrUtils.getString(10107));
                    }
                });
    }

    /**
     * The order's total_amount (in its biz_content), 0 when it has none.
     */
    private static double orderAmount(String orderInfo) {
        try {
            // Prefixing "?" lets Uri parse the order string as a query and decode biz_content. For
            // example, biz_content=%7B%22total_amount%22%3A%2212.50%22%7D gives
            // {"total_amount":"12.50"} and returns 12.5. No total_amount gives 0, and a missing
            // biz_content, bad JSON or a non-number is caught and also gives 0.
            String bizContent = Uri.parse("?" + orderInfo).getQueryParameter("biz_content");
            return Double.parseDouble(new JSONObject(bizContent).optString("total_amount", "0"));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Alipay's PayTask off the main thread; resultStatus 9000 is paid.
     */
    private void alipay(final Action request, final String orderInfo) {
        // The activity is taken on the calling thread, before the worker starts.
        final Activity activity = AppSDK.getInstance().getActContext();
        final Handler main = new Handler(Looper.getMainLooper());
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread; the answer is
        // posted to the main looper, so every reply is sent from the main thread.
        new Thread(() -> {
            final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            main.post(() -> {
                String status = result.get("resultStatus");
                if ("9000".equals(status)) {
                    // The whole result map, including resultStatus and memo, is returned as the
                    // success data.
                    replyActionSuccess(request.action, request.getTag(), new HashMap<String, Object>(result));
                } else {
                    int code;
                    try {
                        // A non-9000 status becomes the error code itself, e.g. "6001" becomes
                        // 6001 with Alipay's memo; a null or non-numeric status falls back to
                        // 10107.
                        code = Integer.parseInt(status);
                    } catch (Exception e) {
                        code = 10107;
                    }
                    replyActionError(request.action, request.getTag(), code, result.get("memo"));
                }
            });
        }).start();
    }
}
