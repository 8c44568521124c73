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
        final String gameOrderNo;

        public AIHelperParams(String appName, String pid, String roleId, String userId,
                              String gameOrderNo, String code, String msg) {
            this.gameOrderNo = gameOrderNo;
        }
    }
}
