/*
 * Sends a form-encoded POST on a new thread and reports on the main thread through VerifyCallback.
 * Success needs HTTP 200 and a body that lacks the text errCode. Any other status or body goes to
 * onFailure with the body, and an exception goes there as a network error message.
 */
package com.meta.android.mpg.cm.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 表单 POST 请求, 结果在主线程回调
 */
public final class HttpClient {

  public interface VerifyCallback {
    void onSuccess();

    /**
     * @param msg 服务器拒绝时为其应答(含 errCode), 否则为网络错误信息
     */
    void onFailure(String msg);
  }

  public static void post(final String url, final Map<String, String> params,
      final VerifyCallback callback) {
    // Created on the caller's thread but bound to the main looper, so callbacks run on the UI
    // thread whichever thread calls post.
    final Handler main = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      String failure;
      try {
        Uri.Builder form = new Uri.Builder();
        // Uri.Builder percent-encodes each pair, and getEncodedQuery joins them, for example
        // a=1&b=2 for two entries.
        for (Map.Entry<String, String> entry : params.entrySet()) {
          form.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 10 s to connect and 15 s per read; a timeout lands in the catch as a network
        // error.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        // Status 400 and above is read from the error stream, so the body of a rejection still
        // reaches onFailure.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
          byte[] buffer = new byte[1024];
          for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
          }
          in.close();
        }
        String answer = body.toString("UTF-8");
        // For example, 200 with {"ok":1} gives null, which is success; 200 with {"errCode":3}, or
        // any 500, gives the body as the failure.
        failure = code == HttpURLConnection.HTTP_OK && !answer.contains("errCode") ? null : answer;
      } catch (Exception e) {
        failure = "network error: " + e;
      }
      final String result = failure;
      main.post(() -> {
        // A null callback is only checked here, after the request, so the POST is still sent.
        if (callback == null) {
          return;
        }
        if (result == null) {
          callback.onSuccess();
        } else {
          callback.onFailure(result);
        }
      });
    }).start();
  }
}
