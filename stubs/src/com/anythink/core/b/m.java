package com.anythink.core.b;

import android.content.Context;

/**
 * Stand-in for the TopOn ad SDK's entry (shipped obfuscated as m): no ad service is rebuilt. init
 * keeps the app id and key; ads load only after it.
 */
public class m {
    static String appId;
    static String appKey;
    static boolean debug;
    static String channel;
    static String subChannel;

    public static void a(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static void a(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * The integration check: logs what init was given.
     */
    public static void b(Context context) {
        android.util.Log.d("anythink", "integration: appId=" + appId + " key set=" + (appKey != null) + " debug=" + debug);
    }

    public static String a() {
        return "stand-in-1.0";
    }

    public static void a(String c) {
        channel = c;
    }

    public static void b(String c) {
        subChannel = c;
    }

    /**
     * Null when an ad of this placement can load, else the error that stops it.
     */
    public static o loadError(String placementId) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            return new o("2001", "sdk not initialized");
        }
        if (placementId == null || placementId.isEmpty()) {
            return new o("3001", "placement id is empty");
        }
        return null;
    }
}
