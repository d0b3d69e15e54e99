package com.lanbero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.server.GameServerStub;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Starts the server stand-in and the game's activity (whose onCreate starts the SDK), and records
 * every script that reaches the JS engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static GameServerStub server;
    protected final List<String> scripts = new CopyOnWriteArrayList<>();
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startGame() throws Exception {
        server = GameServerStub.start();
        Cocos2dxJavascriptJavaBridge.listener = scripts::add;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stopGame() {
        Cocos2dxJavascriptJavaBridge.listener = null;
        GameServerStub.stop();
    }

    /** Runs the main looper, its clock going as fast as real time, until the condition holds; false after 10 s. */
    protected static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for a moment, for answers that may come. */
    protected static void idle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Makes an SDKBridge call and returns the first answer its callback gets. */
    protected static Action call(Consumer<ActionCallback> bridgeCall) {
        List<Action> answers = new CopyOnWriteArrayList<>();
        bridgeCall.accept(answers::add);
        waitUntil(() -> !answers.isEmpty());
        return answers.isEmpty() ? null : answers.get(0);
    }

    /** Scripts sent to JS for the action name, waiting for the first. */
    protected String scriptFor(String actionName) {
        String needle = "\\\"action\\\":\\\"" + actionName + "\\\"";
        waitUntil(() -> scripts.stream().anyMatch(s -> s.contains(needle)));
        return scripts.stream().filter(s -> s.contains(needle)).reduce((a, b) -> b).orElse(null);
    }
}
