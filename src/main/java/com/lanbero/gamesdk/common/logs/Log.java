/*
 * Gates every logcat write on the isEnableLog flag, which is read again on each call, so switching
 * it takes effect at once. String.valueOf lets a null message be logged as the text "null".
 */
package com.lanbero.gamesdk.common.logs;

import com.lanbero.gamesdk.common.AppSDK;

/**
 * The SDK's log: writes to logcat while AppSDKConfig.isEnableLog is on.
 */
public class Log {

    public static void d(String tag, String msg) {
        if (AppSDK.getInstance().getAppSDKConfig().isEnableLog) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (AppSDK.getInstance().getAppSDKConfig().isEnableLog) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
