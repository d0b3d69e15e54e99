/*
 * Drives the SDK's login calls through SDKBridge against the GameServerStub that SdkTestBase
 * starts before each test. Each check reads the errCode or extra of the first Action a callback
 * gets. The tests cover visitor, SMS and token logins, logout, the ping heartbeat, real-name
 * queries and a stopped server.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.server.GameServerStub;

import org.junit.Test;

public class UserLoginTest extends SdkTestBase {

    @Test
    public void visitorLoginKeepsTheDevicesAccount() {
        Action first = call(SDKBridge::visitorLogin);
        assertEquals(0, first.meta.errCode);
        String uniqueId = (String) first.extra.get("uniqueId");
        assertNotNull(uniqueId);
        // A second visitor login and getUserInfo must both give the same uniqueId as the first
        // login, so the device keeps one account.
        assertEquals(uniqueId, call(SDKBridge::visitorLogin).extra.get("uniqueId"));
        assertEquals(uniqueId, call(SDKBridge::getUserInfo).extra.get("uniqueId"));
    }

    @Test
    public void mobileLoginNeedsTheCodeSentToTheNumber() {
        assertEquals(0, call(cb -> SDKBridge.sendSmsCodeWithPhoneNum("13800000001", cb)).meta.errCode);
        // "000000x" has seven characters, so it can never match a six-digit code the server made,
        // and the login answers 10016.
        assertEquals(10016, call(cb -> SDKBridge.mobileLogin("13800000001", "000000x", cb)).meta.errCode);
        // The failed login above leaves this code in place, because GameServerStub removes a code
        // only when it matches.
        String code = server.smsCodeFor("13800000001");
        Action login = call(cb -> SDKBridge.mobileLogin("13800000001", code, cb));
        assertEquals(0, login.meta.errCode);
        assertEquals("13800000001", login.extra.get("mobile"));
        // The number has ten digits, not eleven starting with 1, and the call answers 10019.
        assertEquals(10019, call(cb -> SDKBridge.sendSmsCodeWithPhoneNum("2380000000", cb)).meta.errCode);
    }

    @Test
    public void tokenLoginFollowsLoginAndLogout() {
        // No login has happened yet in this test, so token login answers 10018.
        assertEquals(10018, call(SDKBridge::tryLogin).meta.errCode);
        String uniqueId = (String) call(SDKBridge::visitorLogin).extra.get("uniqueId");
        Action again = call(SDKBridge::tryLogin);
        assertEquals(0, again.meta.errCode);
        assertEquals(uniqueId, again.extra.get("uniqueId"));
        // After logout, token login must answer 10018 again and getUserInfo 10048.
        SDKBridge.logout();
        assertEquals(10018, call(SDKBridge::tryLogin).meta.errCode);
        assertEquals(10048, call(SDKBridge::getUserInfo).meta.errCode);
    }

    @Test
    public void heartbeatPingsAgainAfterPingDuration() {
        // This is set before login because the login answer carries pingDurationSec. At one
        // second, a second ping arrives well within waitUntil's 10 s limit.
        server.pingDurationSec = 1;
        String uniqueId = (String) call(SDKBridge::visitorLogin).extra.get("uniqueId");
        assertTrue(waitUntil(() -> server.pingCount(uniqueId) >= 2));
    }

    @Test
    public void realNameQueriesAnswerTheServersData() {
        Action config = call(SDKBridge::getAddictionConfig);
        assertEquals(0, config.meta.errCode);
        // The config is read without any login, and GameServerStub's antiAddiction defaults to 1.
        assertEquals(1, config.extra.get("antiAddiction"));

        call(SDKBridge::visitorLogin);
        // real_name_check comes in as a JS message, not as a bridge call, so its answer is found
        // among the scripts sent back to JS. A new visitor account is not real-named.
        SDKBridge.receiveMsgFromHSDK("{\"action\":\"real_name_check\",\"tag\":2,\"extra\":{}}");
        String script = scriptFor("real_name_check");
        assertTrue(script, script.contains("isRealName\\\":false") && script.contains("errCode\\\":0"));
    }

    @Test
    public void serverDownAnswersErrors() {
        // With the server stopped, the login answers 10016 and the config query answers 10047.
        GameServerStub.stop();
        assertEquals(10016, call(SDKBridge::visitorLogin).meta.errCode);
        assertEquals(10047, call(SDKBridge::getAddictionConfig).meta.errCode);
    }
}
