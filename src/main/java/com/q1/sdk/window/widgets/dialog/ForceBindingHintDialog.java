/*
 * A stacked dialog whose bind button passes the app id, token, user type and user id kept in its
 * DialogParam to ViewManagerImpl.showForceBindingConfirm.
 */
package com.q1.sdk.window.widgets.dialog;

import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.window.R;
import com.q1.sdk.window.widgets.ViewManagerImpl;
import com.q1.sdk.window.widgets.dialog.ForceBindingConfirmDialog.ParamTag;

/**
 * Tells the player that the account must be bound; "bind" goes on to the code confirmation with
 * the same values.
 */
public class ForceBindingHintDialog extends TitleBaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_hint;
    }

    @Override
    protected void init() {
        // init runs after the content view is set, so the title, hint and button views can be
        // looked up here.
        title(com.q1.sdk.common.R.string.str_reminder);
        ((TextView) findViewById(R.id.tv_hint)).setText(com.q1.sdk.common.R.string.str_force_binding_hint);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setText(com.q1.sdk.common.R.string.str_bind);
        // dialogParam must be set before the button is pressed; a key that was never saved reads
        // as null and is passed on as null, and the fourth argument is read under
        // ParamTag.USER_ID.
        btnConfirm.setOnClickListener(v -> ViewManagerImpl.getInstance().showForceBindingConfirm(
                dialogParam.getData(ParamTag.APP_ID), dialogParam.getData(ParamTag.TOKEN),
                dialogParam.getData(ParamTag.USER_TYPE), dialogParam.getData(ParamTag.USER_ID)));
    }

    /**
     * Nothing is saved for this dialog.
     */
    @Override
    public void saveData() {

    }
}
