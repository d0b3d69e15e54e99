package com.lanbero.gamesdk.common.beans;

import java.util.HashMap;

/**
 * One log event for the log server.
 */
public class HTLog {
    public String eventType;
    public String eventName;
    public int logType;
    public HashMap<String, Object> extra;
    public HashMap<String, Object> property;
}
