package com.q1.sdk.window.widgets.dialog;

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
    }
}
