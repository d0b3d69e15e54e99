package com.lanbero.gamesdk.common.beans;

/**
 * An anti-addiction alert. buttonTp 0: OK quits; 1: switch account or exit; 2: OK closes. from 1
 * is a payment check; payId 10054 asks for real-name authentication.
 */
public class AlertInfo {
    public String title;
    public String msg;
    public int buttonTp;
    public int from;
    public int payId;

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public int getButtonTp() {
        return buttonTp;
    }

    public int getFrom() {
        return from;
    }

    public int getPayId() {
        return payId;
    }
}
