package com.q1.sdk.login.server.data;

import com.q1.sdk.common.user.UserInfo;

/**
 * A successful login step: the account as the account server gave it.
 */
public class LoginResult {

    private final UserInfo userInfo;

    public LoginResult(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
