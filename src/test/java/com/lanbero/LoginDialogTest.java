/*
 * Drives the phone-login and mobile-bind dialogs by typing into their views and clicking buttons,
 * with SMS codes read back from the stub server. showLoginDialog opens a LoginDialog through
 * loginWithData. sendCode types the number, taps send, waits until the server holds a code for
 * that number, then types the code. bindMobile opens the bind dialog, ticks the agreement box and
 * runs the same code flow. Answers land in the shared answers list, which is cleared before each
 * new flow so that index 0 is the answer under test.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.utils.AgreementDialog;
import com.lanbero.user.R;
import com.lanbero.user.dialog.LoginDialog;
import com.lanbero.user.dialog.MobileLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginDialogTest extends SdkTestBase {
    private final List<Action> answers = new CopyOnWriteArrayList<>();

    /**
     * agreeCheck presets the agreement box, whose state the dialog keeps in the checkView tag.
     * idle() lets the dialog show before it is fetched.
     */
    private Dialog showLoginDialog(boolean agreeCheck) {
        SDKBridge.loginWithData("app-mobile", false, agreeCheck, true, answers::add);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static void sendCode(Dialog dialog, String mobile) {
        type(dialog, R.id.phoneNumEdit, mobile);
        dialog.findViewById(R.id.sendSmsCode).performClick();
        // The code is generated on the server side, so the test waits until the server holds one
        // for this number before reading it.
        waitUntil(() -> server.smsCodeFor(mobile) != null);
        type(dialog, R.id.smsCode, server.smsCodeFor(mobile));
    }

    /** Binds the number through a newly shown bind dialog and returns the answer. */
    private Action bindMobile(String mobile) {
        answers.clear();
        SDKBridge.bindPlatform("app-mobile", answers::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MobileLoginDialog && dialog.isShowing());
        ((MobileLoginDialog) dialog).setAgreeCheck(true);
        // Because the agreement box was ticked just above, the login click goes straight to
        // binding without an AgreementDialog.
        sendCode(dialog, mobile);
        dialog.findViewById(R.id.loginBtn).performClick();
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        return answers.get(0);
    }

    @Test
    public void phoneLoginAsksForTheAgreementThenLogsInAndCloses() {
        Dialog dialog = showLoginDialog(false);
        assertEquals(false, dialog.findViewById(R.id.checkView).getTag());
        sendCode(dialog, "13900000002");

        // With the box unticked, the first login click only opens AgreementDialog. Agree closes it
        // and ticks the box but sends no answer, so a second click is needed to log in.
        dialog.findViewById(R.id.loginBtn).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog);
        agreement.findViewById(R.id.Agree).performClick();
        assertFalse(agreement.isShowing());
        assertEquals(true, dialog.findViewById(R.id.checkView).getTag());
        assertTrue(answers.isEmpty());

        dialog.findViewById(R.id.loginBtn).performClick();
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        assertEquals(0, answers.get(0).meta.errCode);
        assertEquals("13900000002", answers.get(0).extra.get("mobile"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tenDigitNumberSendsNoCode() {
        Dialog dialog = showLoginDialog(true);
        assertEquals(true, dialog.findViewById(R.id.checkView).getTag());
        // A ten-digit number is rejected locally with a toast, and the server never gets a code
        // request for it.
        type(dialog, R.id.phoneNumEdit, "1390000000");
        dialog.findViewById(R.id.sendSmsCode).performClick();
        idle();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCodeFor("1390000000"));
    }

    @Test
    public void visitorEntryLogsInAndCloseAnswers10017() {
        Dialog dialog = showLoginDialog(true);
        // The visitor entry answers a login with tp app-visitor and closes the dialog.
        dialog.findViewById(R.id.visitorLogin).performClick();
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        assertEquals("app-visitor", answers.get(0).extra.get("tp"));
        assertFalse(dialog.isShowing());

        answers.clear();
        Dialog second = showLoginDialog(true);
        // Closing a freshly shown dialog answers errCode 10017 and hides it.
        second.findViewById(R.id.closeImg).performClick();
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        assertEquals(10017, answers.get(0).meta.errCode);
        assertFalse(second.isShowing());
    }

    @Test
    public void mobileBindBindsTheNumberClosingOrNoTypeFreesTheBindAndForceBindMovesIt() {
        // The test starts as a visitor so that the bind attaches to this uniqueId. A null platform
        // type answers 10110.
        String uniqueId = (String) call(SDKBridge::visitorLogin).extra.get("uniqueId");
        assertEquals(10110, call(bridge -> SDKBridge.bindPlatform(null, bridge)).meta.errCode);

        SDKBridge.bindPlatform("app-mobile", answers::add);
        Dialog closed = ShadowDialog.getLatestDialog();
        assertTrue(closed instanceof MobileLoginDialog);
        // Closing the bind dialog must not leave a bind pending: the next bindMobile opens a new
        // dialog and gets its own answer.
        closed.findViewById(R.id.closeImg).performClick();
        assertFalse(closed.isShowing());

        // First bind of an unused number: isExist is false, oldUniqueId is the visitor's id, and
        // the server stores the number on that account.
        Action bind = bindMobile("13900000003");
        assertEquals(0, bind.meta.errCode);
        assertEquals(false, bind.extra.get("isExist"));
        assertEquals(uniqueId, bind.extra.get("oldUniqueId"));
        assertEquals("13900000003", server.account(uniqueId).get("mobile"));

        SDKBridge.logout();
        // Sets up a second identity through the old-SDK udid in the hsdk_old preferences. commit
        // writes synchronously, before oldSdkLogin reads the value.
        activity.getSharedPreferences("hsdk_old", Context.MODE_PRIVATE).edit().putString("udid", "old-udid-2").commit();
        String current = (String) call(SDKBridge::oldSdkLogin).extra.get("uniqueId");
        // The number now belongs to the first account, so the bind answers isExist true along with
        // a token. forceBindPlatform uses that token to move the number, leaving the first account
        // with no mobile.
        Action taken = bindMobile("13900000003");
        assertEquals(true, taken.extra.get("isExist"));
        SDKBridge.forceBindPlatform(uniqueId, "app-mobile", (String) taken.extra.get("token"), answers::add);
        assertTrue(waitUntil(() -> server.account(uniqueId).get("mobile") == null));

        SDKBridge.logout();
        // Logging in by that number afterwards reaches the current account, which shows the number
        // was moved.
        SDKBridge.sendSmsCodeWithPhoneNum("13900000003", answers::add);
        waitUntil(() -> server.smsCodeFor("13900000003") != null);
        Action login = call(bridge -> SDKBridge.mobileLogin("13900000003", server.smsCodeFor("13900000003"), bridge));
        assertEquals(current, login.extra.get("uniqueId"));
        assertEquals("13900000003", login.extra.get("mobile"));
    }
}
