/*
 * Builds a one-button hint dialog: the outer constructors turn the code and message into one text
 * and choose the button label, and the last one sets the dialog_hint layout, fills it and wires
 * the button.
 */
package com.q1.sdk.window.widgets.dialog;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.common.view.Q1Dialog;
import com.q1.sdk.window.R;

/**
 * Shows a message with its code; the button closes it. The retry, check-service and AI helper
 * dialogs are this dialog with another button.
 */
public class ConfirmDialog extends Q1Dialog {

    public ConfirmDialog(Activity activity, int code, String msg) {
        this(activity, code, msg, com.q1.sdk.common.R.string.str_ok, null);
    }

    protected ConfirmDialog(Activity activity, int code, String msg, int buttonText, Runnable onConfirm) {
        // The code is turned into a string before it fills str_code_message_format with the
        // message; for code 1001 and message "x", the format receives "x" and "1001".
        this(activity, activity.getString(com.q1.sdk.common.R.string.str_code_message_format, msg, code + ""),
                buttonText, onConfirm);
    }

    protected ConfirmDialog(Activity activity, String text, int buttonText, Runnable onConfirm) {
        super(activity);
        setContentView(R.layout.dialog_hint);
        ((TextView) findViewById(R.id.tv_hint)).setText(text);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setText(buttonText);
        // The dialog is dismissed before onConfirm runs, so a callback that opens another dialog
        // does so after this one is gone; with a null onConfirm the button only closes the dialog.
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
    }
}
