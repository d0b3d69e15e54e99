/*
 * Covers three payment paths: an Alipay order string passed to aliPay, the goods dialog opened by
 * payWithGoodsId, and the anti-addiction stop for an unverified user. Visitor login comes first
 * wherever the flow needs a logged-in user. Dialog-driven answers land in the shared answers list
 * and are awaited with waitUntil.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.pay.R;
import com.lanbero.pay.dialog.PayDialog;
import com.lanbero.realname.dialog.AntiAddictionDialog;
import com.lanbero.realname.dialog.RealNameAuthDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTest extends SdkTestBase {
    /**
     * The order string is passed unchanged to aliPay in two tests.
     */
    private static final String ORDER = "app_id=2021000000000000&biz_content=%7B%22total_amount%22%3A%226.00%22%7D&method=alipay.trade.app.pay&sign=x";
    private final List<Action> answers = new CopyOnWriteArrayList<>();

    @Test
    public void aliPayAnswersAlipaysUnpaidStatus() {
        Action answer = call(cb -> SDKBridge.aliPay(ORDER, cb));
        assertNotNull(answer);
        // No payment completes here, so the answer is Alipay's unpaid status: neither 0 nor 9000.
        assertNotEquals(0, answer.meta.errCode);
        assertNotEquals(9000, answer.meta.errCode);
    }

    @Test
    public void payDialogShowsTheGoodsAndPaysOrCloses() {
        call(SDKBridge::visitorLogin);
        SDKBridge.payWithGoodsId("gem_60", answers::add);
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Goods gem_60 is shown with the name 60钻石 and the price ¥6.00.
        assertEquals("60钻石", ((TextView) dialog.findViewById(R.id.goodsName)).getText().toString());
        assertEquals("¥6.00", ((TextView) dialog.findViewById(R.id.goodsPrice)).getText().toString());
        // Paying answers a nonzero errCode and closes the dialog.
        dialog.findViewById(R.id.payBtn).performClick();
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        assertNotEquals(0, answers.get(0).meta.errCode);
        assertFalse(dialog.isShowing());

        answers.clear();
        SDKBridge.payWithGoodsId("vip_month", answers::add);
        // Waits for a dialog other than the first. Its close button answers 10017 synchronously,
        // so no wait is needed before reading it.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != dialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn).performClick();
        assertEquals(10017, answers.get(0).meta.errCode);

        // An unknown goods id answers 30001.
        assertEquals(30001, call(cb -> SDKBridge.payWithGoodsId("no-such-goods", cb)).meta.errCode);
    }

    @Test
    public void unverifiedUsersPaymentStopsAtTheAntiAddictionDialog() {
        // Anti-addiction is turned on in config. Because the visitor is unverified, paying shows
        // AntiAddictionDialog; its ok answers 10091 and then opens RealNameAuthDialog.
        AppSDK.getInstance().getAppSDKConfig().isDisableAntiAddiction = false;
        call(SDKBridge::visitorLogin);
        SDKBridge.aliPay(ORDER, answers::add);
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog));
        ShadowDialog.getLatestDialog().findViewById(com.lanbero.realname.R.id.okBtn).performClick();
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        assertEquals(10091, answers.get(0).meta.errCode);
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RealNameAuthDialog));
    }
}
