package com.q1.sdk.login.server.error;

import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.error.login.LoginErrorType;

/**
 * A failed login step: the platform, the code the server or platform gave (devCode), its message
 * and the SDK's error type.
 */
public class LoginError {

    private final PlatformConstants platform;
    private final String devCode;
    private final String message;
    private final LoginErrorType type;

    public LoginError(PlatformConstants platform, String devCode, String message, LoginErrorType type) {
        this.platform = platform;
        this.devCode = devCode;
        this.message = message;
        this.type = type;
    }

    @Override
    public String toString() {
        return platform + " " + type + "(" + type.getCode() + ") " + devCode + ": " + message;
    }
}
