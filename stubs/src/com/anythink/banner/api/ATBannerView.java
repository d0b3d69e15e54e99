package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.b.m;
import com.anythink.core.b.o;

import java.util.Map;

/**
 * Stand-in for the TopOn banner view: a plain coloured strip with the placement id and a close
 * button. a() loads it; once loaded while attached it reports shown; its button closes it.
 */
public class ATBannerView extends FrameLayout {
    private final TextView label;
    private String placementId;
    private b listener;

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
                listener.onBannerClose(new com.anythink.core.b.b(placementId));
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    public void setPlacementId(String id) {
        placementId = id;
        label.setText("AD " + id);
    }

    public void setBannerAdListener(b l) {
        listener = l;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            o error = m.loadError(placementId);
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onBannerFailed(error);
                return;
            }
            listener.onBannerLoaded();
            if (getParent() != null) {
                listener.onBannerShow(new com.anythink.core.b.b(placementId));
            }
        });
    }
}
