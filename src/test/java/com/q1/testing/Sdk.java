package com.q1.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.q1.sdk.business.SDKInit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Starts the SDK as the game does, then an Activity on top of it.
 */
public final class Sdk {

    private Sdk() {
    }

    /**
     * The game's start: its manifest values, then SDKInit. The display is paused (a frame every 16 ms of
     * the clock the test moves), so the frame callbacks of APM let an idling main looper finish.
     */
    public static Application init() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Application application = RuntimeEnvironment.getApplication();
        GameApp.declare(application);
        SDKInit.init(application);
        return application;
    }

    /**
     * Lets the main thread run what is due, and one frame: a window waits for its first frame (its
     * traversal) before the main thread takes posted work again.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static Activity start() {
        init();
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
