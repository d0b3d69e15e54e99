package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

import java.util.Map;

/**
 * Stand-in for the TopOn interstitial ad: load() loads, isAdReady() tells whether it
 * is ready, show(activity) shows it (show, video start, video end, close).
 */
public class ATInterstitial extends StandInAd {
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATInterstitialListener l) {
        listener = l;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    @Override
    protected void onLoaded() {
        if (listener != null) {
            listener.onInterstitialAdLoaded();
        }
    }

    @Override
    protected void onLoadFailed(AdError error) {
        if (listener != null) {
            listener.onInterstitialAdLoadFail(error);
        }
    }

    /**
     * Calls every callback through close at once, unlike TopOn, which shows a full-screen ad and
     * reports close only when the user dismisses it.
     */
    public void show(Activity activity) {
        ATAdInfo info = new ATAdInfo(placementId);
        if (!takeReady()) {
            listener.onInterstitialAdVideoError(new AdError("4001", "ad not ready"));
            return;
        }
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdVideoStart(info);
        listener.onInterstitialAdVideoEnd(info);
        listener.onInterstitialAdClose(info);
    }
}
