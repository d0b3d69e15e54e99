/*
 * Gathers helpers that reach the app through AppSDK's current activity. These are: settings from a
 * properties file in the assets, loaded once and cached; a device id and JSON-serialized objects
 * kept in the "hsdk" private preferences; JSON conversion through one shared mapper; Base64, MD5
 * and a sign built from sorted parameters; and toasts. Storage and settings calls need AppSDK to
 * hold an activity, since the context comes from it.
 */
package com.lanbero.gamesdk.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import com.lanbero.gamesdk.common.AppSDK;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Device id, JSON and storage helpers shared by the modules.
 */
public class Utils {
    /**
     * The one JSON mapper of the SDK: unknown fields are skipped, empty objects are written.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
    private static final String PREFS = "hsdk";
    private static Properties settings;

    private static Context context() {
        return AppSDK.getInstance().getActContext().getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A value of the settings file shipped in the assets (hsdk_settings.properties).
     */
    public static synchronized String getSetting(String key, String defaultValue) {
        // Synchronized, so the file is read once even under concurrent first calls. If it cannot
        // be opened or parsed, an empty set is still cached, and every key gives its default until
        // the process restarts.
        if (settings == null) {
            Properties properties = new Properties();
            try (InputStream in = context().getAssets().open("hsdk_settings.properties")) {
                properties.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            settings = properties;
        }
        return settings.getProperty(key, defaultValue);
    }

    /**
     * Made once per installation and kept.
     */
    public static String getDeviceID() {
        String deviceId = prefs().getString("deviceId", null);
        if (deviceId == null) {
            // A random UUID without its dashes, 32 hex characters, stored at once so later calls
            // return the same id.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            setDeviceID(deviceId);
        }
        return deviceId;
    }

    public static void setDeviceID(String deviceId) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs().edit().putString("deviceId", deviceId).apply();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setObjectByKey(String key, Object object) {
        prefs().edit().putString(key, objectToJson(object)).apply();
    }

    /**
     * Null both when nothing is stored under key and when the stored JSON no longer reads as cls.
     */
    public static <T> T getObjectByKey(String key, Class<T> cls) {
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static void removeObjectByKey(String key) {
        prefs().edit().remove(key).apply();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> objectToMap(Object object) {
        if (object == null) {
            return null;
        }
        // convertValue gives the object's properties as a map, with nested objects becoming maps
        // too.
        return MAPPER.convertValue(object, Map.class);
    }

    public static String objectToJson(Object object) {
        try {
            // Null on any serialization failure rather than an exception.
            return MAPPER.writeValueAsString(object);
        } catch (Exception e) {
            return null;
        }
    }

    public static String mapToJson(Map<String, Object> map) {
        return objectToJson(map);
    }

    public static String base64Str(String str) {
        if (str == null) {
            return null;
        }
        // NO_WRAP keeps the result on one line, with no trailing newline.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String stringToMd5(String str) {
        try {
            // A null str fails inside the try, so the result is null rather than an exception.
            return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 prints as "ff"; each byte gives
            // two characters, so 16 digest bytes give 32.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The path with sign, the MD5 of the params' plain values sorted by key as k=v joined with &.
     */
    public static String signUrl(String path, Map<String, Object> params) {
        StringBuilder plain = new StringBuilder();
        if (params != null) {
            // The TreeMap sorts by key, and only String, Number and Boolean values are used. For
            // example, {b=2, a="x", c=[1]} gives "a=x&b=2", and the result is path?sign= followed
            // by its MD5.
            for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    if (plain.length() > 0) {
                        plain.append('&');
                    }
                    plain.append(entry.getKey()).append('=').append(value);
                }
            }
        }
        return path + "?sign=" + stringToMd5(plain.toString());
    }

    public static void showToast(final String msg) {
        final Activity activity = AppSDK.getInstance().getActContext();
        // Without an activity the message is dropped; otherwise it is shown on the UI thread,
        // whichever thread calls this.
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
