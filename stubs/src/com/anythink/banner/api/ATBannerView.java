package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.Map;

/**
 * Stand-in for the TopOn banner view: a plain coloured strip with the placement id and a close
 * button. loadAd() loads it; once loaded while attached it reports shown; its button closes it.
 */
public class ATBannerView extends FrameLayout {
    private final TextView label;
    private String placementId;
    private ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 193, 7));
        label = new TextView(context);
        label.setTextColor(Color.BLACK);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerClose(new ATAdInfo(placementId));
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    public void setPlacementId(String id) {
        placementId = id;
        label.setText("AD " + id);
    }

    public void setBannerAdListener(ATBannerListener l) {
        listener = l;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    /**
     * Loading here only checks ATSDK.loadError on the main looper and requests no ad, unlike
     * TopOn, which fetches a banner from its ad networks.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdError error = ATSDK.loadError(placementId);
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onBannerFailed(error);
                return;
            }
            listener.onBannerLoaded();
            if (getParent() != null) {
                listener.onBannerShow(new ATAdInfo(placementId));
            }
        });
    }
}
