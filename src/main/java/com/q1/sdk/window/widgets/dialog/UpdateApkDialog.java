/*
 * Update prompt that the player cannot cancel. It sends the player to an update URL, and an empty
 * URL falls back to the store listing for this app's package name. When closeable is true, a close
 * icon lets the player dismiss it. The update button tries the store app, then any URL viewer,
 * then the SDK's own WebActivity, and leaves the dialog open.
 */
package com.q1.sdk.window.widgets.dialog;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.common.view.Q1Dialog;
import com.q1.sdk.window.R;
import com.q1.sdk.window.widgets.webview.WebActivity;

public class UpdateApkDialog extends Q1Dialog {

    private String enterUrl;
    private ImageView close_update_apk;

    public UpdateApkDialog(final Context context, final String url, final boolean closeable) {
        super(context);
        setContentView(R.layout.q1_sdk_dialog_update_apk);
        close_update_apk = (ImageView) findViewById(R.id.close_update_apk);
        enterUrl = url;
        // TextUtils.isEmpty is true for both null and "", so either gets the default listing URL.
        if (TextUtils.isEmpty(enterUrl)) {
            // The cast requires the wrapper's context to be the Application.
            enterUrl = "https://play.google.com/store/apps/details?id=" + ((Application) Q1ContextWrapper.getContext()).getPackageName();
        }
        // Back key and outside touches do not close it; only the close icon can, and only when it
        // is shown.
        setCancelable(false);
        if (closeable) {
            close_update_apk.setVisibility(View.VISIBLE);
            close_update_apk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // With the icon gone, no listener in this class can dismiss the dialog.
            close_update_apk.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_update_apk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //跳转到应用商店
                    Intent intentMarket = new Intent(Intent.ACTION_VIEW);
                    intentMarket.setData(Uri.parse(enterUrl));
                    intentMarket.setPackage("com.android.vending");
                    // The constructor's context is used here, while the last fallback uses the top
                    // activity.
                    if (intentMarket.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intentMarket);
                    } else {
                        //应用商店无相关app则跳转到web
                        Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
                        intentBrowser.setData(Uri.parse(enterUrl));
                        if (intentBrowser.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intentBrowser);
                        } else {
                            //无可用浏览器时使用内置WebActivity打开
                            WebActivity.launch(Q1ContextWrapper.getTopActivity(), enterUrl, closeable, false);
                        }
                    }
                } catch (ActivityNotFoundException anfe) {
                    // A failed start is logged and the dialog stays open for another try.
                    SDKLogger.e("更新apk跳转失败:" + anfe.getMessage());
                }
            }
        });
    }
}
