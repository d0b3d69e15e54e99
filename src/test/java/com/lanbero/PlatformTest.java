/*
 * Checks server-backed queries through SDKBridge: feature switches, notices, RTC tokens,
 * account-id binding and Umeng device info and events, plus the error answers when the stub server
 * is stopped. List results come back under keys of the answer's extra as lists of maps, which
 * list() casts.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.SwitchData;
import com.lanbero.server.GameServerStub;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformTest extends SdkTestBase {

    /**
     * Only switchName is set; the rest of SwitchData keeps its defaults.
     */
    private static SwitchData switchNamed(String name) {
        SwitchData data = new SwitchData();
        data.switchName = name;
        return data;
    }

    /**
     * The answer stores the list untyped in extra, so the cast is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Action answer, String key) {
        return (List<Map<String, Object>>) answer.extra.get(key);
    }

    @Test
    public void switchesFollowTheNickname() {
        ArrayList<SwitchData> asked = new ArrayList<>();
        asked.add(switchNamed("pay"));
        asked.add(switchNamed("gift"));
        List<Map<String, Object>> player = list(call(cb -> SDKBridge.checkSwitches("player", asked, cb)), "switches");
        List<Map<String, Object>> tester = list(call(cb -> SDKBridge.checkSwitches("tester", asked, cb)), "switches");
        // Results follow the asked order. For nickname player, pay is open and gift closed, while
        // tester gets gift open.
        assertEquals(true, player.get(0).get("isOpen"));
        assertEquals(false, player.get(1).get("isOpen"));
        assertEquals(true, tester.get(1).get("isOpen"));
    }

    @Test
    public void noticesAreOfTheTypeAskedAndAtMostP1() {
        // The long form, with 1, "2", "game" and "1.0", returns two notices, each with tp 1. Type
        // 2 also returns two, with a different first title.
        List<Map<String, Object>> two = list(call(cb -> SDKBridge.getNotice(1, "2", "game", "1.0", cb)), "notices");
        List<Map<String, Object>> events = list(call(cb -> SDKBridge.getNotice(2, cb)), "notices");
        assertEquals(2, two.size());
        assertEquals(2, events.size());
        assertTrue(two.stream().allMatch(n -> Integer.valueOf(1).equals(n.get("tp"))));
        assertNotEquals(two.get(0).get("title"), events.get(0).get("title"));
    }

    @Test
    public void rtcTokenVerifiesOnlyForItsChannel() {
        // The token verifies for room-1 with the same numbers, but not for room-2.
        String token = (String) call(cb -> SDKBridge.getRTCToken("room-1", 7, 1, 600, cb)).extra.get("token");
        assertTrue(server.verifyRtcToken(token, "room-1", 7, 1));
        assertFalse(server.verifyRtcToken(token, "room-2", 7, 1));
    }

    @Test
    public void accountIdIsSentOnceUnlessForcedOrChanged() {
        call(SDKBridge::visitorLogin);
        // The same role id sent twice without force reaches the server once. Forcing it, then
        // changing to role-2, binds again each time: 1 + 1 + 1 = 3.
        assertEquals(0, call(cb -> SDKBridge.setAccountId("role-1", false, cb)).meta.errCode);
        assertEquals(0, call(cb -> SDKBridge.setAccountId("role-1", false, cb)).meta.errCode);
        assertEquals(1, server.roleBindCount());
        call(cb -> SDKBridge.setAccountId("role-1", true, cb));
        call(cb -> SDKBridge.setAccountId("role-2", false, cb));
        assertEquals(3, server.roleBindCount());
    }

    @Test
    public void withTheServerDownEachQueryAnswersAnError() {
        GameServerStub.stop();
        // Each query answers a nonzero errCode, even checkSwitches with an empty list.
        assertNotEquals(0, call(cb -> SDKBridge.getNotice(1, cb)).meta.errCode);
        assertNotEquals(0, call(cb -> SDKBridge.getRTCToken("room-1", 7, 1, 600, cb)).meta.errCode);
        assertNotEquals(0, call(cb -> SDKBridge.checkSwitches("player", new ArrayList<>(), cb)).meta.errCode);
        assertNotEquals(0, call(cb -> SDKBridge.setAccountId("role-9", false, cb)).meta.errCode);
    }

    @Test
    public void umengAnswersTheDeviceAndRecordsEvents() {
        // ANDROID_ID is set through Settings.Secure so that the device info reports it as
        // deviceId.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", call(SDKBridge::getUmengDeviceInfo).extra.get("deviceId"));
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("level", 3);
        Action answer = call(cb -> SDKBridge.umengEvent("level_up", 12, attributes, cb));
        assertEquals(0, answer.meta.errCode);
        // Events are kept as JSON text in the umeng_events preferences. The attribute 3 is
        // recorded as the string "3", while duration 12 stays numeric.
        String events = activity.getSharedPreferences("umeng_events", Context.MODE_PRIVATE).getString("events", "");
        assertTrue(events, events.contains("\"eventId\":\"level_up\"") && events.contains("\"duration\":12") && events.contains("\"level\":\"3\""));
    }
}
