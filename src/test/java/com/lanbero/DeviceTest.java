/*
 * Exercises device-level bridge calls against a local file server and Robolectric shadows:
 * downloads with progress, MD5 checking and installer hand-off, runtime permission requests, audio
 * recording and the loading dialog. Each download passes answers::add as its callback, and the
 * test polls ended() through waitUntil instead of reading the list at once. The test then inspects
 * the last answer in the list. The shared list is cleared between downloads so that ended() only
 * sees answers from the current one.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.action.Action;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceTest extends SdkTestBase {
    private static final String FILE_URL = "http://127.0.0.1:18089/files/update.apk";
    /**
     * Collects answers in arrival order. It is copy-on-write, so the stream in ended() reads a
     * snapshot even while callbacks are still appending.
     */
    private final List<Action> answers = new CopyOnWriteArrayList<>();

    /**
     * A download counts as finished once any answer has a nonzero errCode or a path entry. Answers
     * with errCode 0 and no path, such as progress updates, do not end the wait.
     */
    private boolean ended() {
        return answers.stream().anyMatch(a -> a.meta.errCode != 0 || a.extra.containsKey("path"));
    }

    @Test
    public void downloadReportsProgressAndChecksTheMd5() throws Exception {
        File file = new File(activity.getCacheDir(), "dl/update.apk");
        // The third argument is the expected MD5 and the fourth chooses the installer hand-off, as
        // the later calls in this class show.
        SDKBridge.downloadFile(FILE_URL, file.getPath(), "", false, answers::add);
        assertTrue(waitUntil(this::ended));
        // More than two answers means progress was reported more than once before the final
        // answer, which must carry progress 100 and the absolute path.
        assertTrue(answers.size() > 2);
        Action end = answers.get(answers.size() - 1);
        assertEquals(100, end.extra.get("progress"));
        assertEquals(file.getAbsolutePath(), end.extra.get("path"));
        // The served file is 200 * 1024 = 204800 bytes, and the saved copy must have exactly that
        // length.
        assertEquals(200 * 1024, file.length());

        // Cleared so that ended() and the last-answer checks only see the next download.
        answers.clear();
        // A 32-hex-digit MD5 that the served file does not match: the download must answer 10121
        // and remove the file it wrote.
        SDKBridge.downloadFile(FILE_URL, file.getPath(), "0123456789abcdef0123456789abcdef", false, answers::add);
        assertTrue(waitUntil(this::ended));
        assertEquals(10121, answers.get(answers.size() - 1).meta.errCode);
        assertFalse(file.exists());

        answers.clear();
        // Nothing serves loopback port 1 in this test, so the request fails and the last answer is
        // 10120.
        SDKBridge.downloadFile("http://127.0.0.1:1/none", file.getPath(), "", false, answers::add);
        assertTrue(waitUntil(this::ended));
        assertEquals(10120, answers.get(answers.size() - 1).meta.errCode);
    }

    @Test
    public void downloadedApkGoesToThePackageInstaller() {
        // Taken on the main thread first: Robolectric builds its package manager proxy there quickly.
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        File file = new File(activity.getCacheDir(), "update.apk");
        // With the install flag set, the finished APK must open exactly one PackageInstaller
        // session. The second wait covers a session that appears only after the final answer.
        SDKBridge.downloadFile(FILE_URL, file.getPath(), "", true, answers::add);
        assertTrue(waitUntil(this::ended));
        assertTrue(waitUntil(() -> installer.getAllSessions().size() == 1));
    }

    @Test
    public void permissionsAnswerAsTheDeviceGrantsThem() {
        // INTERNET is already granted, so requestPermissions answers through call with it listed
        // under granted and no request to the activity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Action atOnce = call(cb -> SDKBridge.requestPermissions(new String[]{Manifest.permission.INTERNET}, cb));
        assertEquals(List.of(Manifest.permission.INTERNET), atOnce.extra.get("granted"));

        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // Neither permission is granted, so the bridge asks the activity. The shadow records that
        // request so that its code can be fed back below.
        SDKBridge.requestPermissions(asked, answers::add);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // The app's permission state is granted in step with the result array passed next, so any
        // later check of the real state agrees with the reported result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        // The single answer splits the asked permissions by their results: RECORD_AUDIO under
        // granted and CAMERA under denied.
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), answers.get(0).extra.get("granted"));
        assertEquals(List.of(Manifest.permission.CAMERA), answers.get(0).extra.get("denied"));
    }

    @Test
    public void recordingGivesAFileWhenStopped() {
        // Recording needs RECORD_AUDIO, so it is granted before startRecord, which then answers 0.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Action started = call(cb -> SDKBridge.startRecord(30, cb));
        assertEquals(0, started.meta.errCode);
        Action stopped = call(SDKBridge::stopRecord);
        assertEquals(0, stopped.meta.errCode);
        assertTrue(new File((String) stopped.extra.get("path")).exists());
        // A second stop with no recording running answers 10122.
        assertEquals(10122, call(SDKBridge::stopRecord).meta.errCode);
    }

    @Test
    public void loadingShowsOnceAndHides() {
        // Calling showLoading twice must reuse one dialog: the latest dialog is still the first
        // one, and a single hideLoading closes it.
        SDKBridge.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        SDKBridge.showLoading();
        assertTrue(loading.isShowing());
        assertEquals(loading, ShadowDialog.getLatestDialog());
        SDKBridge.hideLoading();
        assertFalse(loading.isShowing());
    }
}
