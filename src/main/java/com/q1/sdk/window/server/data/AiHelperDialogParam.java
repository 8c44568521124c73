/*
 * Carries a failed request's response code and message, plus the app name, pid, role id, user id
 * and game order number, to the AI helper dialog; every value is final and set once in the
 * constructor, and each getter returns exactly what was passed, null included.
 */
package com.q1.sdk.window.server.data;

/**
 * What the AI helper dialog shows for a failed request: the answer's code and message, and who
 * and which order it is about.
 */
public class AiHelperDialogParam {

    private final int responseCode;
    private final String responseMsg;
    private final String appName;
    private final String pid;
    private final String roleId;
    private final String userId;
    private final String gameOrderNo;

    /**
     * Six of the seven arguments are Strings, so swapping two of them still compiles; callers must
     * keep this order: code, message, app name, pid, role id, user id, order number.
     */
    public AiHelperDialogParam(int responseCode, String responseMsg, String appName, String pid,
                               String roleId, String userId, String gameOrderNo) {
        this.responseCode = responseCode;
        this.responseMsg = responseMsg;
        this.appName = appName;
        this.pid = pid;
        this.roleId = roleId;
        this.userId = userId;
        this.gameOrderNo = gameOrderNo;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Returns the pid field; the accessor's name is upper case while the field's is not.
     */
    public String getPID() {
        return pid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getUserId() {
        return userId;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }
}
