/*
 * Covers QQ login and sharing after a QQ package is registered with the package manager shadow,
 * and the 10032 answers when no such package exists. installQQ must run before any call that needs
 * QQ.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.action.Action;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QQTest extends SdkTestBase {
    private final List<Action> answers = new CopyOnWriteArrayList<>();

    /**
     * Registers a PackageInfo for com.tencent.mobileqq so that the install check finds QQ.
     */
    private void installQQ() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mobileqq";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void qqLoginLogsInTheSameAccountEachTime() {
        installQQ();
        assertEquals(true, call(SDKBridge::isQqAppInstalled).extra.get("isInstalled"));
        Action login = call(SDKBridge::qqLogin);
        assertEquals(0, login.meta.errCode);
        assertEquals("app-qq", login.extra.get("tp"));
        // A second login returns the same uniqueId as the first.
        assertEquals(login.extra.get("uniqueId"), call(SDKBridge::qqLogin).extra.get("uniqueId"));
    }

    @Test
    public void urlShareNeedsItsUrlAndOneShareWaitsAtATime() {
        installQQ();
        // While this URL share is pending, an image share answers 10097. Once the share answers 0,
        // a new share is accepted.
        SDKBridge.qqUrlShare("https://example.com/a", "test", "title", "desc", null, 0, answers::add);
        assertEquals(10097, call(cb -> SDKBridge.qqImageShareByBase64("aGk=", "t", "d", "test", 0, null, cb)).meta.errCode);
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        assertEquals(0, answers.get(0).meta.errCode);

        // A null URL answers 10041.
        assertEquals(10041, call(cb -> SDKBridge.qqUrlShare(null, "test", "title", "desc", null, 0, cb)).meta.errCode);
        assertEquals(0, call(cb -> SDKBridge.qqImageShareByBase64("aGk=", "t", "d", "test", 0, null, cb)).meta.errCode);
    }

    @Test
    public void withoutQQInstalledItAnswersSo() {
        // Without the package, isInstalled is false and both bind and login for QQ answer 10032.
        assertEquals(false, call(SDKBridge::isQqAppInstalled).extra.get("isInstalled"));
        assertEquals(10032, call(cb -> SDKBridge.bindPlatform("app-qq", cb)).meta.errCode);
        assertEquals(10032, call(SDKBridge::qqLogin).meta.errCode);
    }
}
