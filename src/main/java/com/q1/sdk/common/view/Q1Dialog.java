package com.q1.sdk.common.view;

import android.app.Dialog;
import android.content.Context;

import com.q1.sdk.common.R;
import com.q1.sdk.common.constants.Q1Object;

/**
 * The SDK's plain dialog on an Activity, in the SDK's dialog theme.
 */
public class Q1Dialog extends Dialog {

    public Q1Dialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    /** The SDK's logger, for the dialogs that extend this one. */
    protected static class SDKLogger extends Q1Object.BaseLog.SDKLogger {
    }
}
