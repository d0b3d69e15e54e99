package com.lanbero.gamesdk.common.beans;

/**
 * A switch the game asks about, and its state in the answer.
 */
public class SwitchData {
    public String switchName;
    public boolean isOpen;
}
