package com.lanbero.gamesdk.common.beans;

/**
 * The stored user's real-name state on the server.
 */
public class CheckRealNameData {
    public boolean isRealName;
    public boolean isAdult;
    public String birthday;
}
