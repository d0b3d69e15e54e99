/*
 * Serves seven action names from the game. It downloads a file on a background thread with
 * progress reports, an optional MD5 check and an optional APK install. It also asks for runtime
 * permissions, records microphone audio to the cache directory, and shows or hides a
 * non-cancelable progress dialog. Download answers are posted to the main thread. A permission
 * request that needs the system dialog waits in pendingPermissions until AppSDK forwards the
 * result as a native action, and only one recording runs at a time, its fields set by
 * startRecording and cleared by releaseRecorder.
 */
package com.lanbero.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.request.BaseRequest;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device services: file download (with MD5 check and APK install), permission requests, sound
 * recording and the loading indicator.
 */
public class DeviceActionResponse extends ActionResponse {
    private static final String TAG = "DeviceActionResponse";
    /**
     * Request code given to Activity.requestPermissions; onNativeAction ignores any permission
     * result that carries another code.
     */
    private static final int PERMISSION_REQUEST = 7301;
    /**
     * Handler on the main looper, used to move download answers off the worker thread and to time
     * out recordings.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The one request waiting for the system dialog; a second request made before the result
     * arrives replaces it.
     */
    private Action pendingPermissions = null;
    private MediaRecorder recorder = null;
    private RandomAccessFile recordFile = null;
    private String recordPath = null;
    private long recordStart = 0;
    private int recordTag = 0;
    /**
     * Reads recordTag when it runs, so the automatic stop answers stop_recorder with the tag of
     * the start_recorder request that began the recording.
     */
    private final Runnable recordTimeout = () -> stopRecording(recordTag);
    private Dialog loading = null;

    /**
     * The superclass constructor registers this object as the class's singleton, and a second
     * construction throws SingletonException.
     */
    public DeviceActionResponse() throws SingletonException {
        super();
    }

    /**
     * Returns the registered instance, or null when the lookup throws.
     */
    public static DeviceActionResponse getInstance() {
        try {
            return getInstance(DeviceActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        // Registering native-permissions-result is what lets AppSDK.onRequestPermissionsResult
        // reach onNativeAction here.
        DeviceActionResponse instance = getInstance();
        ActionCenter.getInstance().addAction("download_file", instance);
        ActionCenter.getInstance().addAction("request_permissions", instance);
        ActionCenter.getInstance().addAction("native-permissions-result", instance);
        ActionCenter.getInstance().addAction("start_recorder", instance);
        ActionCenter.getInstance().addAction("stop_recorder", instance);
        ActionCenter.getInstance().addAction("show_loading", instance);
        ActionCenter.getInstance().addAction("hide_loading", instance);
    }

    @Override
    public void onAction(Action action) {
        // Action names not listed here are ignored and get no answer.
        switch (action.action) {
            case "download_file":
                download(action);
                break;
            case "request_permissions":
                requestPermissions(action);
                break;
            case "start_recorder":
                startRecording(action);
                break;
            case "stop_recorder":
                stopRecording(action.getTag());
                break;
            case "show_loading":
                showLoading();
                break;
            case "hide_loading":
                // hide_loading with no dialog shown does nothing and sends no answer.
                if (loading != null) {
                    loading.dismiss();
                    loading = null;
                }
                break;
        }
    }

    /**
     * The game's activity hands its permission results on as native-permissions-result.
     */
    @Override
    public void onNativeAction(Action action) {
        // Accepts only a permission result with code 7301 while a request is waiting; anything
        // else, including a result that arrives after the waiting request was answered, is
        // dropped.
        if (!"native-permissions-result".equals(action.action) || pendingPermissions == null
                || SafeMap.transformTo(action.extra, "requestCode", 0) != PERMISSION_REQUEST) {
            return;
        }
        Action request = pendingPermissions;
        // Cleared before answering, so a repeated result cannot answer the same request twice.
        pendingPermissions = null;
        // The answer checks every permission of the original request again rather than reading the
        // grantResults in the result.
        answerPermissions(request, permissionsOf(request));
    }

    private void showLoading() {
        // A dialog that is already showing is kept, so repeated show_loading calls never stack
        // dialogs.
        if (loading != null && loading.isShowing()) {
            return;
        }
        Activity activity = AppSDK.getInstance().getActContext();
        loading = new Dialog(activity);
        // Because it is not cancelable, back presses and outside taps leave it open and only
        // hide_loading closes it.
        loading.setCancelable(false);
        loading.setContentView(new ProgressBar(activity));
        loading.show();
    }

    /**
     * Accepts permissions as a String array or as a List whose items are turned into strings with
     * String.valueOf; any other value, or no extra, gives an empty array.
     */
    private static String[] permissionsOf(Action action) {
        Object given = action.extra == null ? null : action.extra.get("permissions");
        if (given instanceof String[]) {
            return (String[]) given;
        }
        List<String> list = new ArrayList<>();
        if (given instanceof List) {
            for (Object item : (List<?>) given) {
                list.add(String.valueOf(item));
            }
        }
        return list.toArray(new String[0]);
    }

    private void requestPermissions(Action action) {
        Activity activity = AppSDK.getInstance().getActContext();
        List<String> missing = new ArrayList<>();
        // Only permissions not yet granted go into the system dialog.
        for (String permission : permissionsOf(action)) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, or the list is empty, the request is answered at
        // once without the dialog.
        if (missing.isEmpty()) {
            answerPermissions(action, permissionsOf(action));
            return;
        }
        pendingPermissions = action;
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST);
    }

    /**
     * Checks each permission again now, sorts it into granted or denied while keeping the
     * request's order, and answers on the request's own name and tag with both lists.
     */
    private void answerPermissions(Action action, String[] permissions) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean isGranted = AppSDK.getInstance().getActContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            (isGranted ? granted : denied).add(permission);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("granted", granted);
        data.put("denied", denied);
        replyActionSuccess(action.action, action.getTag(), data);
    }

    private void download(final Action action) {
        final String url = SafeMap.transformTo(action.extra, "downloadUrl", null);
        final String saveFile = SafeMap.transformTo(action.extra, "saveFile", null);
        // md5 defaults to an empty string, which turns the checksum test off.
        final String md5 = SafeMap.transformTo(action.extra, "md5", "");
        final boolean install = SafeMap.transformTo(action.extra, "isInstallApk", false);
        new Thread(() -> {
            // With no saveFile, file stays null, the first use of it throws, and the catch answers
            // error 10120 without deleting anything.
            File file = saveFile == null ? null : new File(saveFile);
            try {
                HttpURLConnection connection = BaseRequest.connect(url);
                // Any status other than 200, redirects included, counts as failure and goes to the
                // catch.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                // This is -1 when the server sends no length; progress then stays 0 and no
                // intermediate report is sent.
                long total = connection.getContentLengthLong();
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // The digest is fed from the same buffer as the file, so the checksum covers
                // exactly the bytes written.
                MessageDigest digest = MessageDigest.getInstance("MD5");
                long done = 0;
                int lastProgress = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        digest.update(buffer, 0, n);
                        done += n;
                        // Example with total 1000: after 250 bytes progress is 25, and since 25/10
                        // = 2 is above lastProgress/10 = -1/10 = 0, a report is sent. Later
                        // reports follow only when the tens digit rises, so 0 to 9 is never
                        // reported and 100 is left to the final answer.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress / 10 > lastProgress / 10 && progress < 100) {
                            lastProgress = progress;
                            answer(action, "download_file", progress, done, total, null);
                        }
                    }
                }
                // A mismatch deletes the file and answers error 10121; the comparison ignores
                // case.
                if (!md5.isEmpty() && !md5.equalsIgnoreCase(Utils.toHex(digest.digest()))) {
                    file.delete();
                    fail(action, 10121);
                    return;
                }
                // download_file with progress 100 carries the saved path, and download_end follows
                // after any install attempt with the same numbers.
                answer(action, "download_file", 100, done, total, file.getAbsolutePath());
                if (install) {
                    // An install error goes to the catch, which deletes the file and answers 10120
                    // after the progress-100 answer was already sent.
                    install(file);
                }
                answer(action, "download_end", 100, done, total, file.getAbsolutePath());
            } catch (Exception e) {
                Log.e(TAG, "下载失败 " + url + ": " + e);
                if (file != null) {
                    file.delete();
                }
                fail(action, 10120);
            }
        }).start();
    }

    /**
     * Builds the map on the worker thread and posts the reply to the main thread, so the game's
     * handler gets these answers on the main thread; path is added only when given.
     */
    private void answer(Action action, String name, int progress, long done, long total, String path) {
        final Map<String, Object> data = new HashMap<>();
        data.put("progress", progress);
        data.put("downloaded", done);
        data.put("total", total);
        if (path != null) {
            data.put("path", path);
        }
        main.post(() -> replyActionSuccess(name, action.getTag(), data));
    }

    private void fail(Action action, int code) {
        // Errors are answered under the request's own name with the message StrUtils gives for the
        // code.
        main.post(() -> replyActionError(action.action, action.getTag(), code, StrUtils.getString(code)));
    }

    /**
     * Hands the APK to the system's package installer, which asks the user.
     */
    private static void install(File apk) throws Exception {
        Activity activity = AppSDK.getInstance().getActContext();
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // A full-install session; the APK bytes are streamed into it under the file's name, with
        // the file's length as the expected size.
        int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // fsync makes the written bytes durable before the session is committed.
                session.fsync(out);
            }
            // Status intent aimed at the current activity's own class, so the installer's result
            // starts that activity.
            Intent status = new Intent(activity, activity.getClass()).setPackage(activity.getPackageName());
            // Using sessionId as the request code keeps each session's PendingIntent distinct, and
            // FLAG_MUTABLE lets the installer add its status extras to the intent.
            session.commit(PendingIntent.getActivity(activity, sessionId, status, PendingIntent.FLAG_MUTABLE).getIntentSender());
        }
    }

    private void startRecording(Action action) {
        Activity activity = AppSDK.getInstance().getActContext();
        // A running recording or a missing RECORD_AUDIO grant answers error 10123 and leaves any
        // current recording alone.
        if (recorder != null || activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            replyActionError(action.action, action.getTag(), 10123, StrUtils.getString(10123));
            return;
        }
        try {
            // The timestamped name in the cache directory gives each recording its own file.
            File file = new File(activity.getCacheDir(), "record_" + System.currentTimeMillis() + ".m4a");
            // The recorder writes through this file's descriptor, so the file stays open until
            // releaseRecorder closes it.
            recordFile = new RandomAccessFile(file, "rw");
            recorder = new MediaRecorder(activity);
            // MediaRecorder needs this order of source, format, encoder, output, prepare and
            // start; calling them out of order makes it throw IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getFD());
            recorder.prepare();
            recorder.start();
            // These fields are set only after start has succeeded.
            recordPath = file.getAbsolutePath();
            recordStart = SystemClock.elapsedRealtime();
            recordTag = action.getTag();
            // recTime is in seconds with a default of 60, so by default a 60000 ms timer stops the
            // recording by itself.
            main.postDelayed(recordTimeout, SafeMap.transformTo(action.extra, "recTime", 60) * 1000L);
            Map<String, Object> data = new HashMap<>();
            data.put("path", recordPath);
            replyActionSuccess(action.action, action.getTag(), data);
        } catch (Exception e) {
            Log.e(TAG, "录音失败: " + e);
            // Releases whatever was created before the failure; recorder may still be null here.
            releaseRecorder();
            replyActionError(action.action, action.getTag(), 10123, StrUtils.getString(10123));
        }
    }

    private void stopRecording(int tag) {
        // The timer is removed first so a manual stop is not followed by a second stop from it.
        main.removeCallbacks(recordTimeout);
        if (recorder == null) {
            replyActionError("stop_recorder", tag, 10122, StrUtils.getString(10122));
            return;
        }
        try {
            // stop throws when called before any data was recorded; the error is logged and the
            // answer still reports success with the file's path.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "录音停止失败: " + e);
        }
        // Duration in milliseconds on the monotonic clock, so changes to the wall clock don't
        // affect it.
        long duration = SystemClock.elapsedRealtime() - recordStart;
        String path = recordPath;
        releaseRecorder();
        Map<String, Object> data = new HashMap<>();
        data.put("path", path);
        data.put("duration", duration);
        // The size is read after the file descriptor has been closed.
        data.put("size", new File(path).length());
        replyActionSuccess("stop_recorder", tag, data);
    }

    /**
     * Releases the recorder, then closes the output file, ignoring a close error, and leaves both
     * fields null; recordPath and recordStart keep their values.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        try {
            if (recordFile != null) {
                recordFile.close();
            }
        } catch (Exception ignored) {
        }
        recordFile = null;
    }
}
