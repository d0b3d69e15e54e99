/*
 * Drives the real-name and anti-addiction dialogs: ID checks, the required mode without a close
 * button, the alerts for minors near or past the time limit, and the heartbeat for adults. Tests
 * turn the checks on through the AppSDK config and tune the stub server (loginRealName,
 * minorDailySeconds, heartbeatDelay) before logging in. submit fills in a name and an ID, then
 * taps submit. Dialogs are found through ShadowDialog.getLatestDialog, so each step waits for the
 * expected dialog type first.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.R;
import com.lanbero.realname.RealNameActionResponse;
import com.lanbero.realname.dialog.AntiAddictionDialog;
import com.lanbero.realname.dialog.RealNameAuthDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

public class RealNameTest extends SdkTestBase {
    /**
     * The birthday check after ADULT_ID verifies expects 1990-03-07.
     */
    private static final String ADULT_ID = "110101199003071233";
    private static final String MINOR_ID = "110101201501014565";

    private static void submit(Dialog dialog, String idCard) {
        ((TextView) dialog.findViewById(R.id.nameEdit)).setText("张三");
        ((TextView) dialog.findViewById(R.id.idCardEdit)).setText(idCard);
        dialog.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void realNameDialogRefusesABadIdThenVerifies() {
        call(SDKBridge::visitorLogin);
        Action[] answer = new Action[1];
        SDKBridge.showRealName(false, a -> answer[0] = a);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameAuthDialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.closeBtn).getVisibility());

        // This number differs from ADULT_ID only in its last digit. It is refused with 身份证号码不正确
        // and the dialog stays open.
        submit(dialog, "110101199003071234");
        TextView error = dialog.findViewById(R.id.errorText);
        assertTrue(waitUntil(() -> error.getText().length() > 0));
        assertEquals("身份证号码不正确", error.getText().toString());
        assertTrue(dialog.isShowing());

        submit(dialog, ADULT_ID);
        assertTrue(waitUntil(() -> answer[0] != null));
        assertEquals(0, answer[0].meta.errCode);
        assertFalse(dialog.isShowing());
        // The stored userinfo now marks the user as verified, with birthday 1990-03-07 taken from
        // the ID.
        UserInfo user = Utils.getObjectByKey("userinfo", UserInfo.class);
        assertTrue(user.isRealName);
        assertEquals("1990-03-07", user.birthday);
    }

    @Test
    public void requiredRealNameOpensWithoutCloseAndClosingAnswers10017() {
        AppSDK.getInstance().getAppSDKConfig().isDisableRealName = false;
        // With loginRealName 1, login itself opens the dialog with its close button gone. A
        // showRealName call then opens a dialog whose close button answers 10017 synchronously.
        server.loginRealName = 1;
        call(SDKBridge::visitorLogin);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameAuthDialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.closeBtn).getVisibility());

        Action[] answer = new Action[1];
        SDKBridge.showRealName(false, a -> answer[0] = a);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn).performClick();
        assertEquals(10017, answer[0].meta.errCode);
    }

    @Test
    public void minorOutOfTimeGetsTheAlertAndSwitchAccountReachesTheGame() {
        AppSDK.getInstance().getAppSDKConfig().isDisableRealName = false;
        AppSDK.getInstance().getAppSDKConfig().isDisableAntiAddiction = false;
        // minorDailySeconds 0 leaves no play time, so a verified minor gets the two-button alert.
        server.minorDailySeconds = 0;
        // Login is triggered through receiveMsgFromHSDK with a JSON action, not through call.
        SDKBridge.receiveMsgFromHSDK("{\"action\":\"user-visitorlogin\",\"tag\":2,\"extra\":{}}");
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RealNameAuthDialog));
        submit(ShadowDialog.getLatestDialog(), MINOR_ID);

        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, alert.findViewById(R.id.twoBtnView).getVisibility());
        assertEquals(View.GONE, alert.findViewById(R.id.oneBtnView).getVisibility());
        assertEquals("您今日的游戏时间已用完", ((TextView) alert.findViewById(R.id.descText)).getText().toString());
        // Switch account sends 10072 into the game_addiction_switch_account script and closes the
        // alert.
        alert.findViewById(R.id.switchAcount).performClick();
        assertTrue(scriptFor("game_addiction_switch_account").contains("10072"));
        assertFalse(alert.isShowing());
    }

    @Test
    public void minorNearTheLimitIsWarnedWithOneClosableOk() {
        AppSDK.getInstance().getAppSDKConfig().isDisableRealName = false;
        AppSDK.getInstance().getAppSDKConfig().isDisableAntiAddiction = false;
        // With 120 seconds left, the alert is a warning with a single ok button and a visible
        // close button.
        server.minorDailySeconds = 120;
        call(SDKBridge::visitorLogin);
        idle();
        submit(ShadowDialog.getLatestDialog(), MINOR_ID);

        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, alert.findViewById(R.id.twoBtnView).getVisibility());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.oneBtnView).getVisibility());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.closeBtn).getVisibility());
        alert.findViewById(R.id.okBtn).performClick();
        assertFalse(alert.isShowing());
    }

    @Test
    public void antiAddictionDialogShowsWithoutAlertInfo() {
        // The action name is used as spelled. An empty map carries no alert info, yet the dialog
        // still shows.
        RealNameActionResponse.getInstance().replyActionToNative("native-shwo-anti-addiction-dialog", 2, new HashMap<>());
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AntiAddictionDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adultHeartbeatRepeatsUntilLogout() {
        AppSDK.getInstance().getAppSDKConfig().isDisableRealName = false;
        AppSDK.getInstance().getAppSDKConfig().isDisableAntiAddiction = false;
        // heartbeatDelay 1 keeps heartbeats frequent enough that two arrive within the wait.
        server.heartbeatDelay = 1;
        String uniqueId = (String) call(SDKBridge::visitorLogin).extra.get("uniqueId");
        idle();
        submit(ShadowDialog.getLatestDialog(), ADULT_ID);
        assertTrue(waitUntil(() -> server.heartbeatCount(uniqueId) >= 2));
        SDKBridge.logout();
        idle();
        // After logout, repeated idle() passes must leave the server's heartbeat count where it
        // was.
        int count = server.heartbeatCount(uniqueId);
        idle();
        idle();
        idle();
        idle();
        idle();
        idle();
        idle();
        idle();
        assertEquals(count, server.heartbeatCount(uniqueId));
    }
}
