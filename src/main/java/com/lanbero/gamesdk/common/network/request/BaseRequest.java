/*
 * Runs one HTTP call for a request subclass. The subclass opens the connection in open();
 * request() runs it on a shared thread pool, rejects any status but 200, logs the body and reads
 * it with the shared mapper into the type argument found on the listener's class. It then posts
 * the result or the exception to the main thread. api() must be called before request(), because
 * url() and open() read requestApi.
 */
package com.lanbero.gamesdk.common.network.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP call: it runs off the main thread and reads the JSON answer into the type that the
 * listener declares, then calls the listener on the main thread. An activity that is gone by then
 * gets no answer.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private static final String TAG = "EasyHttp";
    /**
     * Shared by all requests. A cached pool makes threads as needed and reuses idle ones, so
     * requests run in parallel.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * May be null, in which case the answer is always delivered.
     */
    private final Activity lifecycle;
    protected IRequestApi requestApi;

    BaseRequest(Activity lifecycle) {
        this.lifecycle = lifecycle;
    }

    @SuppressWarnings("unchecked")
    public R api(IRequestApi api) {
        this.requestApi = api;
        // Returning this as R keeps the subclass type in a chain, so post(...).api(...).json(...)
        // still reaches PostRequest.json.
        return (R) this;
    }

    /**
     * The full address: the api's server host and its path.
     */
    protected String url() {
        // An api that does not also implement IRequestServer gets no host, so its getApi must then
        // give the whole address.
        String host = requestApi instanceof IRequestServer ? ((IRequestServer) requestApi).getHost() : "";
        return host + requestApi.getApi();
    }

    /**
     * Opens the connection and sets its method, headers and body.
     */
    protected abstract HttpURLConnection open() throws IOException;

    public static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 10 seconds to connect and 15 to read; running past either throws, and request()
        // turns that into onFail.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        return connection;
    }

    public <T> void request(final OnHttpListener<T> listener) {
        // Bound to the main looper, so callbacks run on the main thread whichever thread calls
        // request().
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Object result;
            try {
                HttpURLConnection connection = open();
                int code = connection.getResponseCode();
                // Only 200 counts; any other code, even 201 or 204, becomes an IOException that
                // carries the code and the address.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " " + connection.getURL());
                }
                String body = read(connection.getInputStream());
                Log.d(TAG, connection.getURL() + " -> " + body);
                result = Utils.MAPPER.readValue(body, Utils.MAPPER.getTypeFactory().constructType(answerType(listener)));
            } catch (Exception e) {
                result = e;
            }
            final Object answer = result;
            main.post(() -> {
                // Checked on the main thread just before delivery; a destroyed activity gets
                // neither onSucceed nor onFail, so the caller hears nothing.
                if (lifecycle != null && lifecycle.isDestroyed()) {
                    return;
                }
                if (answer instanceof Exception) {
                    listener.onFail((Exception) answer);
                } else {
                    deliver(listener, answer);
                }
            });
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(OnHttpListener<T> listener, Object answer) {
        listener.onSucceed((T) answer);
    }

    private static Type answerType(OnHttpListener<?> listener) {
        // Walks from the listener's class up through its superclasses, looking for a parameterized
        // OnHttpListener. For new OnHttpListener<HttpData<ResultData>>() {...} it finds
        // HttpData<ResultData>. A lambda or a raw listener carries no type argument, so Object is
        // used and the mapper gives plain maps and lists.
        for (Class<?> cls = listener.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Type type : cls.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == OnHttpListener.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }

    static void write(HttpURLConnection connection, String body) throws IOException {
        // Both the output flag and the header must be set before getOutputStream, which opens the
        // connection.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        // Closes the stream when done and decodes the whole body as UTF-8.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
