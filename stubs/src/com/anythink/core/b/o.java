package com.anythink.core.b;

/**
 * Stand-in for the TopOn ad error (shipped obfuscated as o): a code and a description.
 */
public class o {
    private final String code;
    private final String desc;

    public o(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
