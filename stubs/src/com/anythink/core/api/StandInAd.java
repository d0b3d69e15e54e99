package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in part shared by the TopOn reward video and interstitial stand-ins: a load answers a
 * moment later, loaded when ATSDK's init had an app id and key and the placement id is not empty.
 */
public abstract class StandInAd {
    protected final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    protected StandInAd(String placementId) {
        this.placementId = placementId;
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(AdError error);

    /**
     * Loads the ad, then tells the listener.
     */
    public void load() {
        main.post(() -> {
            AdError error = ATSDK.loadError(placementId);
            ready = error == null;
            if (ready) {
                onLoaded();
            } else {
                onLoadFailed(error);
            }
        });
    }

    /**
     * Whether a loaded ad waits to be shown.
     */
    public boolean isAdReady() {
        return ready;
    }

    /**
     * Takes the loaded ad for a show: false when none is ready.
     */
    protected boolean takeReady() {
        boolean wasReady = ready;
        ready = false;
        return wasReady;
    }
}
