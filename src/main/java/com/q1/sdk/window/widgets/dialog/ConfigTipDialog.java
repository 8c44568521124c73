package com.q1.sdk.window.widgets.dialog;

import com.q1.sdk.window.R;

/**
 * Tells the player that the SDK's configuration is missing; OK closes it.
 */
public class ConfigTipDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.q1_sdk_dialog_config_tip;
    }

    @Override
    protected void init() {
        findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
    }
}
