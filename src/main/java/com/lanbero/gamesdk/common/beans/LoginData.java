package com.lanbero.gamesdk.common.beans;

import java.util.Map;

/**
 * A login's answer. loginRealName: 1 real-name required, 2 optional.
 */
public class LoginData {
    public String token;
    public Map<String, Object> userInfo;
    public boolean isNewUser;
    public boolean needLogin;
    public int pingDurationSec;
    public int loginRealName;
}
