/*
 * Holds how the login dialog should look and behave. A new object starts with the agreement box
 * unticked, the close button shown, other login ways and the back button shown, and a 60-second
 * SMS countdown; callers set the flags before the dialog reads them. The login type and the two
 * agreement addresses are looked up in the settings file on each call rather than stored.
 */
package com.lanbero.gamesdk.common.config;

import com.lanbero.gamesdk.common.utils.Utils;

import android.text.TextUtils;

/**
 * How the SDK's login dialog looks, set from the game's request each time it is shown.
 */
public class LoginConfig {
    private boolean agreeChecked = false;
    private boolean dialogHiddenClose = false;
    private boolean showOtherLoginView = true;
    private boolean showBack = true;
    /**
     * No setter exists, so the SMS countdown stays at 60 for every instance.
     */
    private int countDownSMS = 60;

    /**
     * The login a dialog type stands for; an empty type takes the settings file's defaultLoginType.
     */
    public static String getLoginTypeFromConfig(String dialogType) {
        // TextUtils.isEmpty treats null and "" alike. For example, "app-qq" comes back as it is,
        // while "" gives defaultLoginType, or "app-mobile" when the settings file lacks that key.
        if (!TextUtils.isEmpty(dialogType)) {
            return dialogType;
        }
        return Utils.getSetting("defaultLoginType", "app-mobile");
    }

    public boolean isAgreeChecked() {
        return agreeChecked;
    }

    public void setAgreeChecked(boolean agreeChecked) {
        this.agreeChecked = agreeChecked;
    }

    public boolean isDialogHiddenClose() {
        return dialogHiddenClose;
    }

    public void setDialogHiddenClose(boolean dialogHiddenClose) {
        this.dialogHiddenClose = dialogHiddenClose;
    }

    public boolean isShowOtherLoginView() {
        return showOtherLoginView;
    }

    public void setShowOtherLoginView(boolean showOtherLoginView) {
        this.showOtherLoginView = showOtherLoginView;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    public int getCountDownSMS() {
        return countDownSMS;
    }

    /**
     * Null when the settings file has no such key; the privacy address below behaves the same way.
     */
    public String getUserAgreementUrl() {
        return Utils.getSetting("userAgreementUrl", null);
    }

    public String getPrivacyAgreementUrl() {
        return Utils.getSetting("privacyAgreementUrl", null);
    }
}
