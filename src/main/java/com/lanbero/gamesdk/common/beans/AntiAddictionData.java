package com.lanbero.gamesdk.common.beans;

/**
 * The anti-addiction config: antiAddiction 1 turns the heartbeat on.
 */
public class AntiAddictionData {
    public int antiAddiction;
    public int minorDailyMinutes;

    public int getAntiAddiction() {
        return antiAddiction;
    }
}
