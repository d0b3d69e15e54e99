/*
 * Checks how game logs reach the stub server: logs reported before SDK init are held back, then
 * sent along with later ones, and after init they go out directly. beforeGameInit resets
 * SDKBridge's sdkInit flag, and building AppActivity then runs the init that releases the held
 * logs. logsNamed counts the logs the server received by eventName prefix, so each test uses its
 * own prefix to keep counts apart. The last test stops the server to get an error answer.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.HTLog;
import com.lanbero.server.GameServerStub;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogTest extends SdkTestBase {

    /**
     * Builds a minimal game log. Only eventName differs between tests, which is what logsNamed
     * filters on.
     */
    private static HTLog log(String eventName) {
        HTLog log = new HTLog();
        log.eventType = "game";
        log.eventName = eventName;
        log.logType = 1;
        return log;
    }

    /**
     * String.valueOf turns a missing eventName into "null" instead of throwing, so such logs
     * simply go uncounted.
     */
    private static long logsNamed(String prefix) {
        return server.receivedLogs().stream().filter(l -> String.valueOf(l.get("eventName")).startsWith(prefix)).count();
    }

    /** As before the game's activity started the SDK. */
    private static void beforeGameInit() throws Exception {
        // The field is private and static, so reflection enables access and sets it on a null
        // instance.
        Field sdkInit = SDKBridge.class.getDeclaredField("sdkInit");
        sdkInit.setAccessible(true);
        sdkInit.set(null, false);
    }

    @Test
    public void logsBeforeGameInitWaitAndAreSentWithTheNextOnes() throws Exception {
        beforeGameInit();
        List<Action> answers = new CopyOnWriteArrayList<>();
        SDKBridge.reportLog(log("cached-1"), answers::add);
        // Even while the log is held, reportLog answers success synchronously; index 0 is read
        // without waiting.
        assertEquals(0, answers.get(0).meta.errCode);
        ArrayList<HTLog> two = new ArrayList<>();
        two.add(log("cached-2"));
        two.add(log("cached-3"));
        // The batch call is given a null callback and must still take the logs.
        SDKBridge.reportLogs(two, null);
        // None of the three held logs has reached the server yet.
        assertEquals(0, logsNamed("cached"));

        // Setting up AppActivity performs the init. After that, all three held logs must arrive,
        // each stamped with gameId GameCreator-app and a deviceId.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(waitUntil(() -> logsNamed("cached") == 3));
        assertTrue(server.receivedLogs().stream().allMatch(l -> "GameCreator-app".equals(l.get("gameId")) && l.get("deviceId") != null));
    }

    @Test
    public void reportLogsSendsTheNewAndTheCachedOnes() throws Exception {
        beforeGameInit();
        for (int i = 0; i < 3; i++) {
            SDKBridge.reportLog(log("batch-cached"), null);
        }
        Robolectric.buildActivity(AppActivity.class).setup();
        ArrayList<HTLog> two = new ArrayList<>();
        two.add(log("batch-new"));
        two.add(log("batch-new"));
        // Three held logs plus two new ones: the single batch call after init brings the
        // batch-prefixed count to 5.
        assertEquals(0, call(cb -> SDKBridge.reportLogs(two, cb)).meta.errCode);
        assertEquals(5, logsNamed("batch"));
    }

    @Test
    public void reportLogAfterInitReachesTheServerAndLoginsAreLogged() {
        Action answer = call(cb -> SDKBridge.reportLog("level_start", "game", 1, null, null, cb));
        assertEquals(0, answer.meta.errCode);
        assertEquals(1, logsNamed("level_start"));

        // Visitor login reports its own login_success log with loginType=tourist in its property.
        // That log may land after the login answer, hence the wait.
        call(SDKBridge::visitorLogin);
        assertTrue(waitUntil(() -> server.receivedLogs().stream().anyMatch(l -> "login_success".equals(l.get("eventName"))
                && String.valueOf(l.get("property")).contains("loginType=tourist"))));
    }

    @Test
    public void reportLogWithTheServerDownAnswersAnError() {
        // With the stub server stopped, sending fails and the callback gets a nonzero errCode.
        GameServerStub.stop();
        assertNotEquals(0, call(cb -> SDKBridge.reportLog(log("lost"), cb)).meta.errCode);
    }
}
