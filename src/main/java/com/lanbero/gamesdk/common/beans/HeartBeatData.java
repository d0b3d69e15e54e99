package com.lanbero.gamesdk.common.beans;

/**
 * An anti-addiction heartbeat's answer: the seconds to the next one, or an alert.
 */
public class HeartBeatData {
    public int delay;
    public AlertInfo alertInfo;

    public int getDelay() {
        return delay;
    }

    public AlertInfo getAlertInfo() {
        return alertInfo;
    }
}
