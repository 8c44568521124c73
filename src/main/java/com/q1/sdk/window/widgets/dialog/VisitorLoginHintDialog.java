/*
 * A stacked hint for guest players whose only button closes the whole dialog stack through
 * ViewManagerImpl.
 */
package com.q1.sdk.window.widgets.dialog;

import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.window.R;
import com.q1.sdk.window.widgets.ViewManagerImpl;

/**
 * Tells a guest player that the account is not bound yet.
 */
public class VisitorLoginHintDialog extends TitleBaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_hint;
    }

    @Override
    protected void init() {
        title(com.q1.sdk.common.R.string.str_reminder);
        ((TextView) findViewById(R.id.tv_hint)).setText(com.q1.sdk.common.R.string.str_visitor_login_hint);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setText(com.q1.sdk.common.R.string.str_ok);
        // OK calls close rather than dismiss, so every dialog stacked beneath this one closes as
        // well; the title bar's back still returns to the previous dialog.
        btnConfirm.setOnClickListener(v -> ViewManagerImpl.getInstance().close());
    }

    @Override
    public void saveData() {

    }
}
