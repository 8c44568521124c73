/*
 * Auto-login dialog: it greets the stored user id and counts down about three seconds on the
 * switch button. If the countdown ends while the dialog is still showing, the stack is closed and
 * login success is forwarded through ViewManagerImpl. Pressing switch closes the stack, logs out
 * every account and refreshes the session; only a refresh error sends the user to the entry
 * dialog.
 */
package com.q1.sdk.window.widgets.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.common.util.ResUtils;
import com.q1.sdk.common.user.UserSpUtils;
import com.q1.sdk.login.server.LoginFunSDK;
import com.q1.sdk.login.server.LoginFunSDKModule;
import com.q1.sdk.login.server.data.LoginResult;
import com.q1.sdk.login.server.error.LoginError;
import com.q1.sdk.window.R;
import com.q1.sdk.window.widgets.MyCountDownTimer;
import com.q1.sdk.window.widgets.ViewManagerImpl;
import com.q1.sdk.window.widgets.WindowFunHandler;

public class AutoLoginDialog extends TitleBaseDialog {

    private MyCountDownTimer mTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.q1_sdk_dialog_auto_login;
    }

    @Override
    protected void init() {
        TextView tvAccount = (TextView) findViewById(R.id.tv_account);
        tvAccount.setText(ResUtils.getString(getContext(), com.q1.sdk.common.R.string.placeholder_welcome, UserSpUtils.getUserId()));

        Button btnSwitch = (Button) findViewById(R.id.btn_switch);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once close() has dismissed this dialog, the timer's isShowing guard skips
                // finish, so login success is not also reported.
                ViewManagerImpl.getInstance().close();
                LoginFunSDKModule loginSdk = WindowFunHandler.getInstance().getLoginSdk();
                loginSdk.logoutAll();
                // Success and logout are left empty here; only onError changes the UI.
                loginSdk.refreshSession(new LoginFunSDK.LoginCallback() {
                    @Override
                    public void onSuccess(LoginResult result) {

                    }

                    @Override
                    public void onError(LoginError error) {
                        //session刷新失败，切换到登录入口
                        ViewManagerImpl.getInstance().showEntry();
                    }

                    @Override
                    public void onLogout() {

                    }
                });
            }
        });
        // 3050 / 1000 = 3, so the first label reads 3 even after a few ms of delay, where a plain
        // 3000 would cut 2999 to 2.
        mTimer = new MyCountDownTimer(3050, 1000, this) {

            @Override
            protected void tick(String second) {
                btnSwitch.setText(ResUtils.getString(getContext(), com.q1.sdk.common.R.string.str_change_account_format, second));
            }

            @Override
            protected void finish() {
                // The stack is emptied before the success callback, so the caller sees no SDK
                // dialog still open.
                ViewManagerImpl.getInstance().close();
                ViewManagerImpl.getInstance().onLoginSucceed();
            }
        };
        mTimer.start();
    }

    @Override
    public void saveData() {

    }
}
