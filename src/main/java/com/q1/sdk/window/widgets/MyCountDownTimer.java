/*
 * Countdown timer tied to a dialog: each tick and the final expiry reach the subclass's tick and
 * finish only while that dialog is non-null and showing, so a dismissed dialog gets no more
 * updates.
 */
package com.q1.sdk.window.widgets;

import android.os.CountDownTimer;

import com.q1.sdk.window.widgets.dialog.TitleBaseDialog;

public abstract class MyCountDownTimer extends CountDownTimer {
    private final TitleBaseDialog mDialog;

    protected abstract void tick(String second);

    protected abstract void finish();

    public MyCountDownTimer(long millisInFuture, long countDownInterval, final TitleBaseDialog dialog) {
        super(millisInFuture, countDownInterval);
        mDialog = dialog;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mDialog != null && mDialog.isShowing()) {
            // Whole seconds are cut by integer division, so 3050 ms left gives "3" and 999 ms
            // gives "0".
            tick(millisUntilFinished / 1000 + "");
        }
    }

    @Override
    public void onFinish() {
        if (mDialog != null && mDialog.isShowing()) {
            finish();
        }
    }
}
