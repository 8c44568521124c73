package com.q1.sdk.report.constants.enums;

import com.q1.sdk.common.constants.PlatformConstants;

/**
 * How a login is done, by platform tag; the steps of a login trace are named after it.
 */
public enum LoginWayEnum {
    BC(PlatformConstants.BC),
    GUEST(PlatformConstants.Guest),
    GOOGLE(PlatformConstants.GOOGLE),
    FACEBOOK(PlatformConstants.Facebook),
    OTHER(PlatformConstants.Default);

    private final PlatformConstants platform;

    LoginWayEnum(PlatformConstants platform) {
        this.platform = platform;
    }

    public String getWay() {
        return platform.getPlatformTag();
    }

    /**
     * @return the way of that platform tag (any case), or OTHER
     */
    public static LoginWayEnum getEnumFormPlatform(String platform) {
        for (LoginWayEnum way : values()) {
            if (way.getWay().equalsIgnoreCase(platform)) {
                return way;
            }
        }
        return OTHER;
    }

    public static String getPlatformCall(String platform) {
        return step(platform, "call");
    }

    public static String getPlatformSuc(String platform) {
        return step(platform, "suc");
    }

    public static String getPlatformClose(String platform) {
        return step(platform, "close");
    }

    public static String getPlatformFail(String platform) {
        return step(platform, "fail");
    }

    private static String step(String platform, String status) {
        return getEnumFormPlatform(platform).getWay() + "_" + status;
    }
}
