package com.anythink.a.b;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.b.StandInAd;
import com.anythink.core.b.b;
import com.anythink.core.b.o;

import java.util.Map;

/**
 * Stand-in for the TopOn interstitial ad (shipped obfuscated as a): a() loads, b() tells whether
 * it is ready, a(activity) shows it (show, video start, video end, close).
 */
public class a extends StandInAd {
    private c listener;

    public a(Context context, String placementId) {
        super(placementId);
    }

    public void a(c l) {
        listener = l;
    }

    public void a(Map<String, Object> localExtra) {
    }

    @Override
    protected void onLoaded() {
        if (listener != null) {
            listener.onInterstitialAdLoaded();
        }
    }

    @Override
    protected void onLoadFailed(o error) {
        if (listener != null) {
            listener.onInterstitialAdLoadFail(error);
        }
    }

    public void a(Activity activity) {
        b info = new b(placementId);
        if (!takeReady()) {
            listener.onInterstitialAdVideoError(new o("4001", "ad not ready"));
            return;
        }
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdVideoStart(info);
        listener.onInterstitialAdVideoEnd(info);
        listener.onInterstitialAdClose(info);
    }
}
