/*
 * Covers one-key login from the SIM's line number, the fallbacks when there is no SIM, and login
 * from an old-SDK udid stored in the hsdk_old preferences. Telephony state is set through the
 * TelephonyManager shadow before each login.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.user.dialog.LoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OneKeyAndOldSdkTest extends SdkTestBase {

    /**
     * Sets a ready SIM together with its line number, the state a one-key login reads.
     */
    private void simWithNumber(String number) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number(number);
    }

    @Test
    public void oneKeyLogsInToTheAccountOfTheSimsNumber() {
        simWithNumber("13700000009");
        // The login answers 0 with the SIM's number as mobile.
        Action login = call(cb -> SDKBridge.onekeyLoginWithData(false, false, cb));
        assertEquals(0, login.meta.errCode);
        assertEquals("13700000009", login.extra.get("mobile"));
    }

    @Test
    public void withoutSimOneKeyAnswers10029OrOpensThePhoneLogin() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // Without a SIM, the one-key call answers 10029, whereas loginWithData with
        // app-one-key-mobile opens the phone LoginDialog instead.
        assertEquals(10029, call(cb -> SDKBridge.onekeyLoginWithData(false, false, cb)).meta.errCode);

        SDKBridge.loginWithData("app-one-key-mobile", false, false, true, a -> { });
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oldSdkUdidLogsInToItsAccount() {
        // Before any udid is stored, both the udid query and the old-SDK login answer 10107.
        assertEquals(10107, call(SDKBridge::getOldSdkUDID).meta.errCode);
        assertEquals(10107, call(SDKBridge::oldSdkLogin).meta.errCode);

        activity.getSharedPreferences("hsdk_old", Context.MODE_PRIVATE).edit().putString("udid", "old-udid-1").commit();
        assertEquals("old-udid-1", call(SDKBridge::getOldSdkUDID).extra.get("udid"));
        Action first = call(SDKBridge::oldSdkLogin);
        assertEquals(0, first.meta.errCode);
        // A second login with the same udid returns the same uniqueId, so the account is reused.
        assertEquals(first.extra.get("uniqueId"), call(SDKBridge::oldSdkLogin).extra.get("uniqueId"));
    }
}
