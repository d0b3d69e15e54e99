/*
 * Drives the SDK bridge end to end through SdkTestBase. JS messages go in through
 * receiveMsgFromHSDK, and the answers are checked in the scripts the bridge emits, while direct
 * calls return an Action. The tests cover the startup game-init, the not-logged-in error 10048,
 * malformed input, URL-scheme intents, the singleton rule and SafeMap's conversions.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.Uri;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.user.UserActionResponse;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ActionBusTest extends SdkTestBase {

    @Test
    public void gameInitReachesJsAtStart() {
        assertNotNull(scriptFor("game-init"));
    }

    @Test
    public void getUserInfoBeforeLoginAnswers10048ToCallbackAndJs() {
        Action answer = call(SDKBridge::getUserInfo);
        assertEquals(10048, answer.meta.errCode);

        // The same request from JS, with tag 2, must also carry 10048 in the script that goes
        // back.
        SDKBridge.receiveMsgFromHSDK("{\"action\":\"user-getuserinfo\",\"tag\":2}");
        assertTrue(scriptFor("user-getuserinfo").contains("10048"));
    }

    @Test
    public void malformedJsMessageGetsNoAnswer() {
        int before = scripts.size();
        // Cut-off JSON and null are both dropped with no reply; the last check shows the bridge
        // still answers after them.
        SDKBridge.receiveMsgFromHSDK("{\"action\":");
        SDKBridge.receiveMsgFromHSDK(null);
        idle();
        assertEquals(before, scripts.size());
        assertEquals(10048, call(SDKBridge::getUserInfo).meta.errCode);
    }

    @Test
    public void urlSchemeCallbackGetsTheNewIntentsUrl() {
        Map<String, Object> got = new HashMap<>();
        SDKBridge.registerUrlScheme(action -> got.putAll(action.extra));
        // The query parameters land in extra next to host and path, each as a string.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hsdk://open/room?id=42&from=share")));
        waitUntil(() -> !got.isEmpty());
        assertEquals("open", got.get("host"));
        assertEquals("/room", got.get("path"));
        assertEquals("42", got.get("id"));
        assertEquals("share", got.get("from"));
    }

    @Test
    public void responsesAreSingletons() {
        try {
            new UserActionResponse();
            fail("a second UserActionResponse was made");
        } catch (ActionResponse.SingletonException expected) {
            assertNotNull(UserActionResponse.getInstance());
        }
    }

    @Test
    public void safeMapReadsJsonNumbersAsTheDefaultsType() {
        Map<String, Object> map = new HashMap<>();
        map.put("left", 10.7);
        map.put("name", "x");
        // A double read with an Integer default is cut to 10, not rounded, and a non-numeric
        // string gives the default 5.
        assertEquals(Integer.valueOf(10), SafeMap.transformTo(map, "left", 0));
        assertEquals(Integer.valueOf(5), SafeMap.transformTo(map, "name", 5));
        assertEquals("d", SafeMap.transformTo(null, "name", "d"));
        assertNull(SafeMap.transformTo(map, "missing", null));
    }
}
