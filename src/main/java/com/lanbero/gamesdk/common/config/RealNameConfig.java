package com.lanbero.gamesdk.common.config;

/**
 * The text the real-name dialog shows above its form.
 */
public class RealNameConfig {
    private String realNameDesc;

    public String getRealNameDesc() {
        return realNameDesc;
    }

    public void setRealNameDesc(String realNameDesc) {
        this.realNameDesc = realNameDesc;
    }
}
