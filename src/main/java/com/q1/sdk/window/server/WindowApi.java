package com.q1.sdk.window.server;

import com.q1.sdk.window.server.callback.CheckServiceCallback;
import com.q1.sdk.window.server.callback.RetryListener;
import com.q1.sdk.window.server.data.AiHelperDialogParam;

/**
 * The SDK's dialogs as the other modules and the game ask for them.
 */
public interface WindowApi {

    void addWindowCallback(WindowFunSDKModule.WindowFunCallback callback);

    /** Returns to the previous stacked dialog. */
    void back();

    /** Closes every stacked dialog. */
    void close();

    void showAutoLogin();

    void showEntry();

    void showVisitorLoginHint();

    void showLoading();

    void showLoading(String msg);

    void dismissLoading();

    void showConfirmDialog(int code, String msg);

    void showRetryDialog(int code, String msg, RetryListener onRetryListener);

    void showBillingServiceUpdate();

    void showConfigTipDialog();

    void showCheckServiceDialog(int code, String msg, CheckServiceCallback checkServiceCallback);

    void showAiHelperDialog(AiHelperDialogParam dialogParam);

    void showForceBindingHint(String appId, String token, String userType, String loginAcc);

    void showForceBindingConfirm(String appId, String token, String userType, String loginAcc);
}
