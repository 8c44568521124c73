package com.q1.sdk.window.widgets.dialog;

import android.app.Activity;

import com.q1.sdk.window.server.callback.CheckServiceCallback;

/**
 * Shows the outcome of a service check with its code; OK closes it and tells the callback.
 */
public class CheckServiceDialog extends ConfirmDialog {

    public CheckServiceDialog(Activity activity, int code, String msg, CheckServiceCallback callback) {
        super(activity, code, msg, com.q1.sdk.common.R.string.str_ok,
                callback == null ? null : callback::onConfirm);
    }
}
