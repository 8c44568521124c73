package com.q1.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.q1.sdk.business.SDKInit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK as the game does, then an Activity on top of it.
 */
public final class Sdk {

    private Sdk() {
    }

    public static Activity start() {
        Application application = RuntimeEnvironment.getApplication();
        GameApp.declare(application);
        SDKInit.init(application);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the Play Store app open that page, as on a device that has it. */
    public static void installPlayStore(Activity activity, String url) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.android.vending"), store);
    }
}
