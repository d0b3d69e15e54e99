package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for Umeng's event recording: it keeps each event (id, attributes, duration, time) in
 * the app's preferences "umeng_events", key "events", one JSON object a line; nothing is uploaded.
 */
public class MobclickAgent {

    public static synchronized void onEventValue(Context context, String eventId, Map<String, String> attributes, int duration) {
        try {
            JSONObject event = new JSONObject();
            event.put("eventId", eventId);
            event.put("attributes", attributes == null ? new JSONObject() : new JSONObject(attributes));
            event.put("duration", duration);
            event.put("time", System.currentTimeMillis());
            SharedPreferences prefs = context.getSharedPreferences("umeng_events", Context.MODE_PRIVATE);
            String events = prefs.getString("events", "");
            prefs.edit().putString("events", events + event + "\n").apply();
        } catch (Exception e) {
            android.util.Log.e("MobclickAgent", "event not kept: " + e);
        }
    }
}
