/*
 * Pings the server again and again while running. The constructor starts the cycle with an
 * immediate request. Each successful reply schedules the next ping on the main thread after
 * heartBeatSecond seconds. A failure, an interval of zero or less, or stopHeartBeat ends the
 * cycle.
 */
package com.lanbero.user;

import android.os.Handler;
import android.os.Looper;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.PingData;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.user.request.PingApi;

public class HeartBeat {
    /**
     * Interval in seconds; zero or less means only the first ping is sent.
     */
    private int heartBeatSecond = 0;
    private static final String TAG = "HeartBeat";
    /**
     * volatile so that a stop written on one thread is seen by readers on other threads.
     */
    private volatile boolean isRunning = false;
    private final Handler handler;
    private final Runnable heartBeatRunnable = () -> {
        // A run that is still queued after stopHeartBeat does nothing.
        if (!isRunning) return;
        requestHeartBeat();
    };


    public HeartBeat(int heartBeatSecond) {
        this.heartBeatSecond = heartBeatSecond;
        handler = new Handler(Looper.getMainLooper());
        isRunning = true;
        requestHeartBeat();
    }

    private void requestHeartBeat() {
        EasyHttp.get(AppSDK.getInstance().getActivityLifecycle()).api(new PingApi()).request(new OnHttpListener<HttpData<PingData>>() {
            @Override
            public void onSucceed(HttpData<PingData> data) {
                // A reply that comes after stopHeartBeat schedules nothing.
                if (data != null && isRunning) {
                    if (heartBeatSecond > 0) {
                        // Drops any run already queued, so only one is ever pending. Example: 30
                        // seconds gives a delay of 30000 ms.
                        handler.removeCallbacks(heartBeatRunnable);
                        handler.postDelayed(heartBeatRunnable, heartBeatSecond * 1000);
                    } else {
                        isRunning = false;
                        Log.d(TAG, "心跳上报间隔为0,停止上报");
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                // There is no retry: one failed ping stops the cycle until a new HeartBeat is
                // created.
                isRunning = false;
                Log.d(TAG, "HeartBeat 请求出错");
            }
        });
    }

    public void stopHeartBeat() {
        if (handler != null) {
            isRunning = false;
            handler.removeCallbacks(heartBeatRunnable);
        }
    }
}
