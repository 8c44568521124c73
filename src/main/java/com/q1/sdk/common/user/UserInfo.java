/*
 * Holds the account fields from the account server's reply, which are saved after a refresh or a
 * bind. An instance is filled either by the no-arg constructor plus Gson reflection, or by the
 * constructor that takes a session, a refresh token and the platform lists.
 */
package com.q1.sdk.common.user;

/**
 * The logged-in account as the account server gives it (Gson field names).
 */
public class UserInfo {
    private String session;
    private String refreshToken;
    private String userId;
    private String userTypeList;
    private String userList;
    private String bindUserList;
    private String openInfo;
    private String isTry;
    /**
     * Stays -1 when neither the server reply nor the caller supplies a platform code.
     */
    private int platformCode = -1;
    private String extra;

    public UserInfo() {
    }

    /**
     * Sets only these seven values; userId, isTry and extra stay null.
     */
    public UserInfo(String session, String refreshToken, String userTypeList, String userList,
                    String bindUserList, String openInfo, int platformCode) {
        this.session = session;
        this.refreshToken = refreshToken;
        this.userTypeList = userTypeList;
        this.userList = userList;
        this.bindUserList = bindUserList;
        this.openInfo = openInfo;
        this.platformCode = platformCode;
    }

    public String getSession() {
        return session;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserTypeList() {
        return userTypeList;
    }

    public String getUserList() {
        return userList;
    }

    public String getBindUserList() {
        return bindUserList;
    }

    public String getOpenInfo() {
        return openInfo;
    }

    public String getIsTry() {
        return isTry;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
