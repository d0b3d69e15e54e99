package com.lanbero.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lanbero.gamesdk.common.AppSDK;

import java.security.MessageDigest;

/**
 * The digest of the app's signing certificate, which the login requests sign with.
 */
public class SignCheck {

    /**
     * The certificate's digest with the given algorithm (SHA1, SHA256...) as colon-separated hex;
     * empty when the app has no signature.
     */
    @SuppressWarnings("deprecation")
    public String getCertificateSHA1Fingerprint(String algorithm) {
        try {
            Context context = AppSDK.getInstance().getActContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance(algorithm.replaceFirst("^SHA(\\d)", "SHA-$1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(signatures[0].toByteArray())) {
                if (hex.length() > 0) {
                    hex.append(':');
                }
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
