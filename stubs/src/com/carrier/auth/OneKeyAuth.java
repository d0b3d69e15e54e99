package com.carrier.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Stand-in for the carrier's one-key login SDK (a sign-in service on a device these machines
 * lack). It answers from the device's SIM: with a ready SIM and its number, a number token
 * ("number:checksum" in base64, the checksum being MD5 of "carrier:number") that the game's server
 * exchanges for the number; otherwise a failure.
 */
public class OneKeyAuth {

    public interface TokenListener {
        void onSuccess(String token);

        void onFailure(String message);
    }

    private final Context context;

    public OneKeyAuth(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressWarnings("MissingPermission")
    public void getLoginToken(TokenListener listener) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        String failure = null;
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            failure = "no SIM";
        } else {
            number = telephony.getLine1Number();
            if (TextUtils.isEmpty(number)) {
                failure = "no carrier number";
            }
        }
        final String token = failure == null ? Base64.encodeToString((number + ":" + md5("carrier:" + number)).getBytes(), Base64.NO_WRAP) : null;
        final String message = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                listener.onSuccess(token);
            } else {
                listener.onFailure(message);
            }
        });
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
