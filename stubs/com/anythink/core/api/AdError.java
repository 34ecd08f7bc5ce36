package com.anythink.core.api;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): why a load failed. */
public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The failure every load of the stand-in ends in. */
    public static AdError noFill() {
        return new AdError("4001", "No fill: ads are not served");
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullErrorInfo() {
        return "code[" + code + "],desc[" + desc + "]";
    }
}
