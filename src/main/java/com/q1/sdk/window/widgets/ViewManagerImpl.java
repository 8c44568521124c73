/*
 * Singleton that runs the SDK's window dialogs. It keeps a stack of DialogParam entries as a back
 * history. Each stack change is posted to a main-looper Handler, so those steps run one at a time
 * on the UI thread. showDialog dismisses the current dialog, pushes the new param and builds a
 * fresh dialog from it by reflection, back pops and rebuilds the previous entry, and close empties
 * the stack. The loading dialog is one reused instance outside the stack, and the confirm, retry,
 * billing, config, check-service and AI helper dialogs are built and shown on the calling thread
 * without touching the stack.
 */
package com.q1.sdk.window.widgets;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.window.server.DialogApi;
import com.q1.sdk.window.server.WindowApi;
import com.q1.sdk.window.server.WindowFunSDKModule;
import com.q1.sdk.window.server.callback.CheckServiceCallback;
import com.q1.sdk.window.server.callback.RetryListener;
import com.q1.sdk.window.server.data.AiHelperDialogParam;
import com.q1.sdk.window.server.data.DialogParam;
import com.q1.sdk.window.widgets.dialog.AIHelperDialog;
import com.q1.sdk.window.widgets.dialog.AutoLoginDialog;
import com.q1.sdk.window.widgets.dialog.BaseDialog;
import com.q1.sdk.window.widgets.dialog.BillingServiceUpdateDialog;
import com.q1.sdk.window.widgets.dialog.CheckServiceDialog;
import com.q1.sdk.window.widgets.dialog.ConfigTipDialog;
import com.q1.sdk.window.widgets.dialog.ConfirmDialog;
import com.q1.sdk.window.widgets.dialog.EntryDialog;
import com.q1.sdk.window.widgets.dialog.ForceBindingConfirmDialog;
import com.q1.sdk.window.widgets.dialog.ForceBindingHintDialog;
import com.q1.sdk.window.widgets.dialog.LoadingDialog;
import com.q1.sdk.window.widgets.dialog.RetryDialog;
import com.q1.sdk.window.widgets.dialog.VisitorLoginHintDialog;

import java.util.Stack;

public class ViewManagerImpl implements WindowApi, WindowFunSDKModule.WindowFunCallback {

    /**
     * Single slot: each addWindowCallback call replaces the earlier callback.
     */
    private WindowFunSDKModule.WindowFunCallback callback;

    @Override
    public void addWindowCallback(WindowFunSDKModule.WindowFunCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoginSucceed() {
        // A login success reported before any callback is registered is dropped.
        if (callback != null) {
            callback.onLoginSucceed();
        }
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, with
     * class-loading thread safety.
     */
    private static final class ViewManagerHolder {
        public static final ViewManagerImpl VIEW_MANAGER = new ViewManagerImpl();
    }

    public static ViewManagerImpl getInstance() {
        return ViewManagerHolder.VIEW_MANAGER;
    }

    /**
     * Top entry describes the stacked dialog being shown; it is only changed inside runnables
     * posted to the main looper.
     */
    private final Stack<DialogParam> dialogs = new Stack<>();
    private final Handler viewManagerHandle = new Handler(Looper.getMainLooper());
    /**
     * Created lazily on first showLoading and reused after that.
     */
    private LoadingDialog loadingDialog;

    private void showDialog(DialogParam dialogParam) {
        viewManagerHandle.post(() -> {
            //切换Dialog前先关闭当前显示的Dialog
            if (null != showDialog) {
                showDialog.dismiss();
            }
            if (!dialogs.isEmpty()) {
                dialogs.peek();
            }
            // The param is pushed before the dialog is built; if createDialog returns null, the
            // entry stays on the stack and no new dialog is shown.
            dialogs.push(dialogParam);
            BaseDialog baseDialog = createDialog(dialogParam);
            if (baseDialog != null) {
                showDialog = baseDialog;
                showDialog.show();
            }
        });
    }

    /**
     * A step back needs an entry to return to, e.g. [Entry, VisitorHint] has size 2, so back pops
     * to Entry.
     */
    private boolean canGoBack() {
        return dialogs.size() > 1;
    }

    @Override
    public void back() {
        viewManagerHandle.post(() -> {
            if (canGoBack()) {
                dialogs.pop();
                BaseDialog baseDialog = showDialog;
                if (baseDialog != null) {
                    baseDialog.dismiss();
                    // The earlier dialog is a new instance rebuilt from its saved param, so its
                    // init runs again with the stored data.
                    baseDialog = createDialog(dialogs.peek());
                    if (baseDialog != null) {
                        showDialog = baseDialog;
                        showDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void close() {
        viewManagerHandle.post(() -> {
            // Pops every entry, so a later back() finds nothing to return to until showDialog
            // pushes again.
            while (!dialogs.isEmpty()) {
                if (null != showDialog) {
                    showDialog.dismiss();
                }
                dialogs.pop();
            }
        });
    }

    /**
     * 根据参数通过反射创建dialog
     */
    private BaseDialog createDialog(DialogParam dialogParam) {
        // The dialog class needs an accessible no-arg constructor; a DialogApi that is not a
        // BaseDialog, or a reflection failure, yields null.
        Class<? extends DialogApi> dialogCls = dialogParam.getDialogClass();
        try {
            DialogApi dialog = dialogCls.newInstance();
            if (dialog instanceof BaseDialog) {
                ((BaseDialog) dialog).setDialogParam(dialogParam);
                return (BaseDialog) dialog;
            }
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void showAutoLogin() {
        // Stacked dialogs carry no data beyond their class unless saveData is chained on the
        // param.
        showDialog(new DialogParam(AutoLoginDialog.class));
    }

    @Override
    public void showEntry() {
        showDialog(new DialogParam(EntryDialog.class));
    }

    @Override
    public void showVisitorLoginHint() {
        showDialog(new DialogParam(VisitorLoginHintDialog.class));
    }

    @Override
    public void showLoading() {
        // An empty message is passed through to the loading dialog as its "msg" entry.
        showLoading("");
    }

    @Override
    public void showLoading(String msg) {
        viewManagerHandle.post(() -> {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog();
            }
            // A new param on each call replaces the message of the reused instance before it is
            // shown.
            loadingDialog.setDialogParam(new DialogParam(LoadingDialog.class).saveData("msg", msg));
            loadingDialog.show();
        });
    }

    @Override
    public void dismissLoading() {
        viewManagerHandle.post(() -> {
            // The isShowing check makes repeated dismissLoading calls harmless.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Shared by showDialog, back and close; it is only read or replaced on the main thread.
     */
    private BaseDialog showDialog;

    @Override
    public void showConfirmDialog(int code, String msg) {
        // These direct dialogs need an activity as context; with no top activity the call returns
        // without showing anything.
        Activity topActivity = Q1ContextWrapper.getTopActivity();
        if (topActivity == null) {
            return;
        }
        new ConfirmDialog(topActivity, code, msg).show();
    }

    @Override
    public void showRetryDialog(int code, String msg, RetryListener onRetryListener) {
        Activity topActivity = Q1ContextWrapper.getTopActivity();
        if (topActivity == null) {
            return;
        }
        new RetryDialog(topActivity, code, msg, onRetryListener).show();
    }

    @Override
    public void showBillingServiceUpdate() {
        Activity topActivity = Q1ContextWrapper.getTopActivity();
        if (topActivity == null) {
            return;
        }
        new BillingServiceUpdateDialog(topActivity).show();
    }

    @Override
    public void showConfigTipDialog() {
        // Built with no context argument and with no top-activity check, unlike its neighbours.
        new ConfigTipDialog().show();
    }

    @Override
    public void showCheckServiceDialog(int code, String msg, CheckServiceCallback checkServiceCallback) {
        Activity topActivity = Q1ContextWrapper.getTopActivity();
        if (topActivity == null) {
            return;
        }
        new CheckServiceDialog(topActivity, code, msg, checkServiceCallback).show();
    }

    @Override
    public void showAiHelperDialog(AiHelperDialogParam dialogParam) {
        Activity topActivity = Q1ContextWrapper.getTopActivity();
        if (topActivity == null) {
            return;
        }
        // The response code is passed both as an int and as a string inside the helper params.
        new AIHelperDialog(topActivity, dialogParam.getResponseCode()
                , new AIHelperDialog.AIHelperParams(dialogParam.getAppName()
                , dialogParam.getPID()
                , dialogParam.getRoleId()
                , dialogParam.getUserId()
                , dialogParam.getGameOrderNo()
                , dialogParam.getResponseCode() + ""
                , dialogParam.getResponseMsg())
                , dialogParam.getResponseMsg()).show();
    }

    @Override
    public void showForceBindingHint(String appId, String token, String userType, String loginAcc) {
        // The keys are those ForceBindingConfirmDialog reads back, so both binding dialogs carry
        // the same four values.
        showDialog(new DialogParam(ForceBindingHintDialog.class)
                .saveData(ForceBindingConfirmDialog.ParamTag.APP_ID, appId)
                .saveData(ForceBindingConfirmDialog.ParamTag.TOKEN, token)
                .saveData(ForceBindingConfirmDialog.ParamTag.USER_TYPE, userType)
                .saveData(ForceBindingConfirmDialog.ParamTag.USER_ID, loginAcc));
    }

    @Override
    public void showForceBindingConfirm(String appId, String token, String userType, String loginAcc) {
        // Reached through the stack, so back() from here rebuilds the previous dialog from its
        // param.
        showDialog(new DialogParam(ForceBindingConfirmDialog.class)
                .saveData(ForceBindingConfirmDialog.ParamTag.APP_ID, appId)
                .saveData(ForceBindingConfirmDialog.ParamTag.TOKEN, token)
                .saveData(ForceBindingConfirmDialog.ParamTag.USER_TYPE, userType)
                .saveData(ForceBindingConfirmDialog.ParamTag.USER_ID, loginAcc));
    }
}
