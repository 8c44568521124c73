package com.q1.sdk.common.constants;

/**
 * The platforms the SDK works with: tag for reports, user type on the account server, and the
 * code that older versions stored for the last login.
 */
public enum PlatformConstants {
    Default("default", "", -1),
    BC("bc", "0", 0),
    Guest("guest", "1", 1),
    GOOGLE("google", "2", 2),
    Facebook("facebook", "3", 3);

    private final String platformTag;
    private final String userType;
    private final int oldPlatform;

    PlatformConstants(String platformTag, String userType, int oldPlatform) {
        this.platformTag = platformTag;
        this.userType = userType;
        this.oldPlatform = oldPlatform;
    }

    public String getPlatformTag() {
        return platformTag;
    }

    public String getUserType() {
        return userType;
    }

    public int getOldPlatform() {
        return oldPlatform;
    }

    /**
     * @return the platform of that account-server user type, or Default when none has it
     */
    public static PlatformConstants userType2Platform(String userType) {
        for (PlatformConstants platform : values()) {
            if (platform != Default && platform.userType.equals(userType)) {
                return platform;
            }
        }
        return Default;
    }
}
