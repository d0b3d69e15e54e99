package com.anythink.core.api;

import android.content.Context;

/**
 * Stand-in for the TopOn ad SDK's entry: no ad service is rebuilt. init keeps the app id and key;
 * ads load only after it.
 */
public class ATSDK {
    static String appId;
    static String appKey;
    static boolean debug;
    static String channel;
    static String subChannel;

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static void setNetworkLogDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * The integration check: logs what init was given.
     */
    public static void integrationChecking(Context context) {
        android.util.Log.d("anythink", "integration: appId=" + appId + " key set=" + (appKey != null) + " debug=" + debug);
    }

    public static String getSDKVersionName() {
        return "stand-in-1.0";
    }

    public static void setChannel(String c) {
        channel = c;
    }

    public static void setSubChannel(String c) {
        subChannel = c;
    }

    /**
     * Null when an ad of this placement can load, else the error that stops it.
     */
    public static AdError loadError(String placementId) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            return new AdError("2001", "sdk not initialized");
        }
        if (placementId == null || placementId.isEmpty()) {
            return new AdError("3001", "placement id is empty");
        }
        return null;
    }
}
