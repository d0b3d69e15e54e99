/*
 * Builds the SDK's own login events as HTLog entries and hands them to the log module as a
 * native-htlog-report action, through whatever ActionResponse the caller passes. Login type names
 * come from convertTpToLoginType.
 */
package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.HTLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own log events (login, logout, dialog), sent through the given response to the log
 * module.
 */
public class HTLogUtils {

    /**
     * The login type named by extra's tp.
     */
    public static String convertTpToLoginType(Map<String, Object> extra) {
        // A missing tp, or one that is not a String, reads as "", which falls to default and comes
        // back as "".
        String tp = SafeMap.transformTo(extra, "tp", "");
        // Maps the app- login types to the log's names; for example, "app-we" gives "wechat". Any
        // other tp is returned unchanged.
        switch (tp) {
            case "app-mobile":
                return "mobile";
            case "app-we":
                return "wechat";
            case "app-qq":
                return "qq";
            case "app-visitor":
                return "tourist";
            case "app-one-key-mobile":
                return "onekey";
            default:
                return tp;
        }
    }

    public static void htlogLoginSuccess(String type, boolean isNewUser, ActionResponse response) {
        HashMap<String, Object> property = new HashMap<>();
        property.put("loginType", type);
        property.put("isNewUser", isNewUser);
        send("login", "login_success", property, response);
    }

    public static void htlogLoginFail(String type, String reason, ActionResponse response) {
        HashMap<String, Object> property = new HashMap<>();
        property.put("loginType", type);
        property.put("reason", reason);
        send("login", "login_fail", property, response);
    }

    public static void htlogLogout(ActionResponse response) {
        send("login", "logout", null, response);
    }

    public static void htlogOpenLogin(ActionResponse response) {
        send("login", "open_login", null, response);
    }

    public static void htlogSmsClick(ActionResponse response) {
        send("login", "sms_click", null, response);
    }

    private static void send(String eventType, String eventName, HashMap<String, Object> property, ActionResponse response) {
        // With no response, the event is dropped without a word.
        if (response == null) {
            return;
        }
        HTLog log = new HTLog();
        log.eventType = eventType;
        log.eventName = eventName;
        log.logType = 1;
        // Null for the events that carry no properties (logout, open_login and sms_click).
        log.property = property;
        ArrayList<HTLog> logs = new ArrayList<>();
        logs.add(log);
        HashMap<String, Object> extra = new HashMap<>();
        // One event per action, wrapped in a list under "logs", which is the key
        // HTLogActionResponse reads for native-htlog-report.
        extra.put("logs", logs);
        response.replyActionToNative(new Action("native-htlog-report", 0, extra));
    }
}
