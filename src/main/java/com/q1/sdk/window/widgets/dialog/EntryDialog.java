package com.q1.sdk.window.widgets.dialog;

import com.q1.sdk.window.R;

/**
 * The login entry: the ways to log in. The login platforms themselves are not part of this build.
 */
public class EntryDialog extends TitleBaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.q1_sdk_dialog_entry;
    }

    @Override
    protected void init() {
        title(com.q1.sdk.common.R.string.str_login);
    }

    @Override
    public void saveData() {

    }
}
