package com.anythink.b.b;

import com.anythink.core.b.b;
import com.anythink.core.b.o;

/**
 * Stand-in for the TopOn reward video listener (shipped obfuscated as c).
 */
public interface c {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(o adError);

    void onRewardedVideoAdPlayStart(b info);

    void onRewardedVideoAdPlayEnd(b info);

    void onRewardedVideoAdPlayFailed(o adError, b info);

    void onRewardedVideoAdClosed(b info);

    void onRewardedVideoAdPlayClicked(b info);

    void onReward(b info);
}
