package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

import java.util.Map;

/**
 * Stand-in for the TopOn reward video ad: load() loads, isAdReady() tells whether it
 * is ready, show(activity) shows it (play start, play end, reward, close).
 */
public class ATRewardVideoAd extends StandInAd {
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATRewardVideoListener l) {
        listener = l;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    @Override
    protected void onLoaded() {
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    protected void onLoadFailed(AdError error) {
        if (listener != null) {
            listener.onRewardedVideoAdFailed(error);
        }
    }

    /**
     * Calls start, end, reward and close at once without playing a video, unlike TopOn, which
     * plays a video ad and reports close when the user shuts it.
     */
    public void show(Activity activity) {
        ATAdInfo info = new ATAdInfo(placementId);
        if (!takeReady()) {
            listener.onRewardedVideoAdPlayFailed(new AdError("4001", "ad not ready"), info);
            return;
        }
        listener.onRewardedVideoAdPlayStart(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onReward(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
