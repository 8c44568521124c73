package com.q1.sdk.window.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.common.constants.Q1Object;
import com.q1.sdk.window.R;
import com.q1.sdk.window.server.DialogApi;
import com.q1.sdk.window.server.data.DialogParam;

/**
 * A dialog of the window module. It is built with no arguments (ViewManagerImpl uses reflection)
 * and shown on the activity on top when show() is called, unless it is showing already.
 */
public abstract class BaseDialog extends Q1Object.BaseLog implements DialogApi {

    protected DialogParam dialogParam;
    private Dialog dialog;

    protected abstract int getLayoutId();

    /** Binds the views; runs once the content is set, before the dialog shows. */
    protected abstract void init();

    public void setDialogParam(DialogParam dialogParam) {
        this.dialogParam = dialogParam;
    }

    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), null);
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        Activity activity = Q1ContextWrapper.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            SDKLogger.w(getClass().getSimpleName() + " not shown: no activity");
            return;
        }
        dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.setContentView(createView(LayoutInflater.from(activity)));
        init();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public Context getContext() {
        return dialog.getContext();
    }
}
