package com.lanbero.gamesdk.common.config;

/**
 * The game's settings for the SDK, filled by SDKBridge.initByConfig before AppSDK.startSDK, and
 * what the SDK learns of the device (isQQInstalled, isWeChatInstalled).
 */
public class AppSDKConfig {
    public int env;
    public boolean isEnabledLogcat;
    public boolean isOneKeyDebug;
    public boolean isEnableLog;
    public boolean isDisableRealName;
    public boolean isDisableAntiAddiction;
    public String GameID;
    public String GameVersion;
    public String HsdkVersion;
    public String WeChatAppID;
    public String QQAppID;
    public String TopOnAppID;
    public String TopOnAppKey;
    public boolean TopOnDebug;
    public String TopOnChannel;
    public String SubTopOnChannel;
    public String Channel;
    public String BlackBox;
    public boolean isSupportOAID;
    public String OAID;
    public boolean isQQInstalled;
    public boolean isWeChatInstalled;
}
