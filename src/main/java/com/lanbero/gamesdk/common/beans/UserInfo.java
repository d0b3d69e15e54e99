/*
 * Holds the user's fields; transFormToUserInfo converts a map into one through Utils.MAPPER and
 * returns null for a null map.
 */
package com.lanbero.gamesdk.common.beans;

import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

/**
 * The logged-in user, kept as "userinfo".
 */
public class UserInfo {
    public String uniqueId;
    public String nickName;
    public String mobile;
    public String tp;
    public boolean isRealName;
    public String birthday;

    public static UserInfo transFormToUserInfo(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        return Utils.MAPPER.convertValue(map, UserInfo.class);
    }
}
