package com.q1.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.business.SDKInit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the SDK as the game does, then an Activity on top of it.
 */
public final class Sdk {

    private Sdk() {
    }

    public static Activity start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric keeps static state between tests but gives each test a new Application:
        // let the context holder take this one, as a fresh process would.
        Field context = Q1ContextWrapper.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, null);
        Field activities = Q1ContextWrapper.class.getDeclaredField("sActivities");
        activities.setAccessible(true);
        ((List<?>) activities.get(null)).clear();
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
