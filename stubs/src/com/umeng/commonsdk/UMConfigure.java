package com.umeng.commonsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Stand-in for Umeng's SDK (its Maven Central build fails the JVM's bytecode verification, so it
 * can't run here): the device info read from the device itself.
 */
public class UMConfigure {

    /**
     * {device id (ANDROID_ID), Wi-Fi MAC address}.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    @SuppressWarnings("deprecation")
    public static String[] getTestDeviceInfo(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String mac = "";
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.getConnectionInfo() != null) {
            mac = wifi.getConnectionInfo().getMacAddress();
        }
        return new String[]{deviceId, mac};
    }
}
