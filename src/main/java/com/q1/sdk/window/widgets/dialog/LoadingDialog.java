package com.q1.sdk.window.widgets.dialog;

import android.text.TextUtils;
import android.widget.TextView;

import com.q1.sdk.window.R;

/**
 * The loading indicator, shown outside the dialog stack.
 */
public class LoadingDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void init() {
        // An empty message keeps the layout's default text.
        String msg = dialogParam == null ? null : dialogParam.getData("msg");
        if (!TextUtils.isEmpty(msg)) {
            ((TextView) findViewById(R.id.q1_loading)).setText(msg);
        }
    }
}
