/*
 * Shows one goods item fetched by PayActionResponse and answers the original action from its
 * buttons. Close answers 10017. Pay dismisses the dialog, asks the server to create an order for
 * the goods and hands the returned orderInfo to PayActionResponse.pay, which runs the payment
 * check and Alipay. Order failures answer 10107.
 */
package com.lanbero.pay.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.pay.PayActionResponse;
import com.lanbero.pay.R;
import com.lanbero.pay.request.CreateOrderApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the goods' name and price; pay has the server make the order and pays it with Alipay,
 * close answers 10017.
 */
public class PayDialog extends Dialog {
    private final Action action;
    private final Map<String, Object> goods;

    public PayDialog(Action action, Map<String, Object> goods) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        // Not cancelable, so back or an outside tap cannot close it without a reply; only the two
        // buttons end it.
        setCancelable(false);
        this.action = action;
        this.goods = goods;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog);
        ((TextView) findViewById(R.id.goodsName)).setText(String.valueOf(goods.get("name")));
        ((TextView) findViewById(R.id.goodsPrice)).setText("¥" + goods.get("price"));
        // Closing answers the pending action with 10017 before dismissing.
        findViewById(R.id.closeBtn).setOnClickListener(v -> {
            PayActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10017, StrUtils.getString(10017));
            dismiss();
        });
        findViewById(R.id.payBtn).setOnClickListener(v -> createOrder());
    }

    private void createOrder() {
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        params.put("uniqueId", userInfo == null ? null : userInfo.uniqueId);
        // The goodsId sent is the one in the server's goods data.
        params.put("goodsId", goods.get("goodsId"));
        // The dialog is dismissed before the order request, so any failure is reported only
        // through the action reply.
        dismiss();
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                .api(new CreateOrderApi())
                .json(params)
                .request(new OnHttpListener<HttpData<Map<String, Object>>>() {
                    @Override
                    public void onSucceed(HttpData<Map<String, Object>> result) {
                        // Success needs meta, errCode 0 and data; orderInfo goes through
                        // String.valueOf, so a missing one is passed on as "null".
                        if (result.getMeta() != null && result.getMeta().getErrCode() == 0 && result.getData() != null) {
                            PayActionResponse.getInstance().pay(action, String.valueOf(result.getData().get("orderInfo")));
                        } else {
                            // Server refusals keep the 10107 code but carry the server's message
                            // when meta exists.
                            PayActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10107,
                                    result.getMeta() == null ? StrUtils.getString(10107) : result.getMeta().getMessage());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        PayActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10107, StrUtils.getString(10107));
                    }
                });
    }
}
