package com.lanbero.gamesdk.common.beans;

/**
 * A bind's answer: isExist when the platform account already had a user (then userInfo is that
 * user and token lets a force bind take it over).
 */
public class BindInfo {
    public boolean isExist;
    public UserInfo userInfo;
    public String token;
    public String oldUniqueId;

    public boolean getIsExist() {
        return isExist;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setOldUniqueId(String oldUniqueId) {
        this.oldUniqueId = oldUniqueId;
    }
}
