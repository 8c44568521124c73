/*
 * Checks UpdateApkDialog's update button. With nothing to handle the store URL, it opens the SDK's
 * WebActivity on the listing URL built from the package name. Once a store activity is registered,
 * it sends the same URL to com.android.vending.
 */
package com.q1.sdk.window.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.q1.sdk.window.R;
import com.q1.sdk.window.widgets.webview.WebActivity;
import com.q1.testing.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateApkDialogTest {

    @Test
    public void updateOpensThePlayStoreElseTheInAppWebPage() throws Exception {
        Activity activity = Sdk.start();
        String listing = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        UpdateApkDialog dialog = new UpdateApkDialog(activity, null, false);
        dialog.show();
        // With these constructor arguments, the close button is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.close_update_apk).getVisibility());

        // no store and no browser: the SDK's own web page, on the default listing
        dialog.findViewById(R.id.btn_update_apk).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The WebActivity is built by hand from the recorded intent; its WebView must load the
        // listing URL and hide its close icon.
        Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(listing, shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.iv_close).getVisibility());

        // The same dialog is clicked again after registering the store, so the target is chosen at
        // click time, not when the dialog is created.
        Sdk.installPlayStore(activity, listing);
        dialog.findViewById(R.id.btn_update_apk).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals(listing, market.getDataString());
    }
}
