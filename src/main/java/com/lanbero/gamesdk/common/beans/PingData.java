package com.lanbero.gamesdk.common.beans;

/**
 * A heartbeat ping's answer.
 */
public class PingData {
    public long serverTime;
}
