package com.anythink.b.b;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.b.b;
import com.anythink.core.b.m;
import com.anythink.core.b.o;

import java.util.Map;

/**
 * Stand-in for the TopOn reward video ad (shipped obfuscated as a): a() loads, b() tells whether
 * it is ready, a(activity) shows it (play start, play end, reward, close).
 */
public class a {
    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private c listener;
    private boolean ready;

    public a(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(c l) {
        listener = l;
    }

    public void a(Map<String, Object> localExtra) {
    }

    public void a() {
        main.post(() -> {
            o error = m.loadError(placementId);
            ready = error == null;
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailed(error);
            }
        });
    }

    public boolean b() {
        return ready;
    }

    public void a(Activity activity) {
        b info = new b(placementId);
        if (!ready) {
            listener.onRewardedVideoAdPlayFailed(new o("4001", "ad not ready"), info);
            return;
        }
        ready = false;
        listener.onRewardedVideoAdPlayStart(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onReward(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
