package com.q1.sdk.common.error.login;

/**
 * Login outcomes that are errors, each with its code (the PayCode scheme: 01 = Q1, then 4xx for a
 * refusal, 5xx for the network).
 */
public enum LoginErrorType {
    /** The account server refused to refresh the session. */
    Q1_SESSION_REFRESH_FAIL("01401"),
    /** The account server did not answer. */
    Q1_NETWORK_ERROR("01501");

    private final String code;

    LoginErrorType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
