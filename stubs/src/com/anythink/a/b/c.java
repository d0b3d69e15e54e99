package com.anythink.a.b;

import com.anythink.core.b.b;
import com.anythink.core.b.o;

/**
 * Stand-in for the TopOn interstitial listener (shipped obfuscated as c).
 */
public interface c {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(o adError);

    void onInterstitialAdClicked(b info);

    void onInterstitialAdShow(b info);

    void onInterstitialAdClose(b info);

    void onInterstitialAdVideoStart(b info);

    void onInterstitialAdVideoEnd(b info);

    void onInterstitialAdVideoError(o adError);
}
