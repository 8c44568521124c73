package com.q1.sdk.window.widgets.dialog;

import android.app.Activity;

/**
 * Shows a failed request's message and code with the order it is about, for the player's
 * support request.
 */
public class AIHelperDialog extends ConfirmDialog {

    public AIHelperDialog(Activity activity, int code, AIHelperParams params, String msg) {
        super(activity, activity.getString(com.q1.sdk.common.R.string.str_ai_helper_format, msg, code + "",
                params.gameOrderNo), com.q1.sdk.common.R.string.str_ok, null);
    }

    /**
     * Who and what the support request is about.
     */
    public static class AIHelperParams {
        final String appName;
        final String pid;
        final String roleId;
        final String userId;
        final String gameOrderNo;
        final String code;
        final String msg;

        public AIHelperParams(String appName, String pid, String roleId, String userId,
                              String gameOrderNo, String code, String msg) {
            this.appName = appName;
            this.pid = pid;
            this.roleId = roleId;
            this.userId = userId;
            this.gameOrderNo = gameOrderNo;
            this.code = code;
            this.msg = msg;
        }
    }
}
