package com.q1.sdk.common.constants;

/**
 * Distribution channels: code as configured, tag as reported.
 */
public enum ChannelType {
    CHANNEL_DEFAULT(0, "default");

    private final int chanelCode;
    private final String tag;

    ChannelType(int chanelCode, String tag) {
        this.chanelCode = chanelCode;
        this.tag = tag;
    }

    public int getChanelCode() {
        return chanelCode;
    }

    /**
     * @return the tag of that channel code, or "" for an unknown code
     */
    public static String code2Tag(int code) {
        for (ChannelType type : values()) {
            if (type.chanelCode == code) {
                return type.tag;
            }
        }
        return "";
    }
}
