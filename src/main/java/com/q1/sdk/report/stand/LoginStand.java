package com.q1.sdk.report.stand;

import com.q1.sdk.common.user.UserSpUtils;

/**
 * The logged-in account, as reporting sees it.
 */
public class LoginStand {

    /**
     * @return the user id of the last login, or ""
     */
    public static String getUserId() {
        return UserSpUtils.getUserId();
    }
}
