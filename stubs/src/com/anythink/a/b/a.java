package com.anythink.a.b;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.b.b;
import com.anythink.core.b.m;
import com.anythink.core.b.o;

import java.util.Map;

/**
 * Stand-in for the TopOn interstitial ad (shipped obfuscated as a): a() loads, b() tells whether
 * it is ready, a(activity) shows it (show, video start, video end, close).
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
                listener.onInterstitialAdLoaded();
            } else {
                listener.onInterstitialAdLoadFail(error);
            }
        });
    }

    public boolean b() {
        return ready;
    }

    public void a(Activity activity) {
        b info = new b(placementId);
        if (!ready) {
            listener.onInterstitialAdVideoError(new o("4001", "ad not ready"));
            return;
        }
        ready = false;
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdVideoStart(info);
        listener.onInterstitialAdVideoEnd(info);
        listener.onInterstitialAdClose(info);
    }
}
