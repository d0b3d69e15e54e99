package com.anythink.banner.api;

import com.anythink.core.b.o;

/**
 * Stand-in for the TopOn banner listener (shipped obfuscated as b).
 */
public interface b {
    void onBannerLoaded();

    void onBannerFailed(o adError);

    void onBannerClicked(com.anythink.core.b.b info);

    void onBannerShow(com.anythink.core.b.b info);

    void onBannerClose(com.anythink.core.b.b info);

    void onBannerAutoRefreshed(com.anythink.core.b.b info);

    void onBannerAutoRefreshFail(o adError);
}
