package com.q1.sdk.window.widgets.dialog;

import android.app.Activity;

import com.q1.sdk.window.server.callback.RetryListener;

/**
 * Shows a failure with its code; "retry" closes it and tells the listener.
 */
public class RetryDialog extends ConfirmDialog {

    public RetryDialog(Activity activity, int code, String msg, RetryListener listener) {
        super(activity, code, msg, com.q1.sdk.common.R.string.str_retry,
                listener == null ? null : listener::onRetry);
    }
}
