/*
 * Dialog that tells the player the billing services version is too old and offers an update. Its
 * confirm button logs the choice, opens the store listing and dismisses; cancelling only logs.
 * openPlayStore is static: it tries a view intent aimed at the store app first, then any app that
 * can view the URL, and shows nothing if neither resolves.
 */
package com.q1.sdk.window.widgets.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.common.view.Q1Dialog;
import com.q1.sdk.window.R;

public class BillingServiceUpdateDialog extends Q1Dialog {

    private static final String TAG = "BillingServiceUpdateDialog";

    public BillingServiceUpdateDialog(Context context) {
        super(context);
        // The layout must be set before findViewById, or the lookups return null.
        setContentView(R.layout.q1_sdk_google_pay_tip);
        TextView tvHint = (TextView) findViewById(R.id.tv_hint);
        tvHint.setText(context.getString(com.q1.sdk.common.R.string.google_pay_service_lower));
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setText(context.getString(com.q1.sdk.common.R.string.google_pay_service_update));
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKLogger.i("BillingServiceUpdateDialog玩家点击了跳转到Google Service更新");
                openPlayStore("https://play.google.com/store/apps/details?id=com.google.android.gms");
                dismiss();
            }
        });
        // Runs on cancel (back key or outside touch), not on the dismiss() call from the confirm
        // button.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SDKLogger.i("BillingServiceUpdateDialog玩家取消了Google Service更新");
            }
        });
    }

    /**
     * It uses the top activity rather than the dialog's context, so it can be called without a
     * dialog.
     */
    public static void openPlayStore(String url) {
        try {
            Activity topActivity = Q1ContextWrapper.getTopActivity();
            final Intent intentMarket = new Intent(Intent.ACTION_VIEW);
            intentMarket.setData(Uri.parse(url));
            intentMarket.setPackage("com.android.vending");
            // resolveActivity checks for a handler first, so an absent store app leads to the
            // fallback instead of a failed start.
            if (intentMarket.resolveActivity(topActivity.getPackageManager()) != null) {
                topActivity.startActivity(intentMarket);
            } else {
                final Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
                intentBrowser.setData(Uri.parse(url));
                // If no app can view the URL either, the method returns without any message.
                if (intentBrowser.resolveActivity(topActivity.getPackageManager()) != null) {
                    topActivity.startActivity(intentBrowser);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            // Only a failed start is caught; the error is logged and the player stays where they
            // are.
            SDKLogger.e(TAG + "跳转Play商店失败:" + anfe.getMessage());
        }
    }
}
