/*
 * Reads a string from a preferences file of the current activity and sends it back under the key
 * udid. The game's requests are answered through replyActionSuccess or replyActionError. Requests
 * from other modules are answered through the native-get-old-sdk-udid-reply action, with the
 * requester's tag.
 */
package com.lanbero.oldsdk;

import android.content.Context;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the UDID that the SDK's earlier version kept on the device (the settings file names its
 * preferences file and key), for the game (get_old_sdk_udid) and for the user module's old-SDK
 * visitor login; none kept answers 10107.
 */
public class OldSdkActionResponse extends ActionResponse {

    public OldSdkActionResponse() throws SingletonException {
        super();
    }

    public static OldSdkActionResponse getInstance() {
        // Null when the shared instance cannot be had.
        try {
            return getInstance(OldSdkActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        // One name is for the game's request and one for the native request; each is handled by
        // the matching callback below.
        ActionCenter.getInstance().addAction("get_old_sdk_udid", getInstance());
        ActionCenter.getInstance().addAction("native-get-old-sdk-udid-req", getInstance());
    }

    /**
     * The kept UDID as extra, or null when none is kept.
     */
    private static Map<String, Object> oldUdid() {
        // The preferences file defaults to hsdk_old and the key to udid when the settings file
        // lacks oldSdkPrefs or oldSdkUdidKey.
        String udid = AppSDK.getInstance().getActContext()
                .getSharedPreferences(Utils.getSetting("oldSdkPrefs", "hsdk_old"), Context.MODE_PRIVATE)
                .getString(Utils.getSetting("oldSdkUdidKey", "udid"), null);
        // An empty string counts as no UDID, the same as a missing one.
        if (udid == null || udid.isEmpty()) {
            return null;
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("udid", udid);
        return extra;
    }

    @Override
    public void onAction(Action action) {
        if ("get_old_sdk_udid".equals(action.action)) {
            Map<String, Object> udid = oldUdid();
            if (udid != null) {
                replyActionSuccess(action.action, action.getTag(), udid);
            } else {
                // Uses the same 10107 and message as the native path, so both callers see one kind
                // of failure.
                replyActionError(action.action, action.getTag(), 10107, StrUtils.getString(10107));
            }
        }
    }

    @Override
    public void onNativeAction(Action action) {
        if ("native-get-old-sdk-udid-req".equals(action.action)) {
            Map<String, Object> udid = oldUdid();
            if (udid != null) {
                // The reply goes under its own action name and carries the request's tag, so the
                // requester can match it.
                replyActionNativeSuccess("native-get-old-sdk-udid-reply", action.getTag(), udid);
            } else {
                replyActionErrorToNative("native-get-old-sdk-udid-reply", action.getTag(), 10107, StrUtils.getString(10107));
            }
        }
    }
}
