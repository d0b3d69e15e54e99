package com.anythink.b.b;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.b.StandInAd;
import com.anythink.core.b.b;
import com.anythink.core.b.o;

import java.util.Map;

/**
 * Stand-in for the TopOn reward video ad (shipped obfuscated as a): a() loads, b() tells whether
 * it is ready, a(activity) shows it (play start, play end, reward, close).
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
            listener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    protected void onLoadFailed(o error) {
        if (listener != null) {
            listener.onRewardedVideoAdFailed(error);
        }
    }

    public void a(Activity activity) {
        b info = new b(placementId);
        if (!takeReady()) {
            listener.onRewardedVideoAdPlayFailed(new o("4001", "ad not ready"), info);
            return;
        }
        listener.onRewardedVideoAdPlayStart(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onReward(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
