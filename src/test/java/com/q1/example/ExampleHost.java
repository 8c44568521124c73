/*
 * Runs the SDK under Robolectric the way a game would: it sets a paused display clock and storage,
 * declares the game app, initialises the SDK, starts a game activity, hands the perf stream config
 * to ApmInit, and keeps the main looper moving for the requested number of seconds.
 */
package com.q1.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.q1.sdk.business.ApmInit;
import com.q1.sdk.business.SDKInit;
import com.q1.testing.GameApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The example host: does the game's part and no more. Run it with
 * {@code mvn -q test -Dtest=ExampleHost -Dhost.seconds=60 -Dperf.stream=<uri-encoded json>}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // the device: a display with a frame every 16 ms, and free storage
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, a frame falls due every 16 ms of looper time as idleFor
        // advances the clock.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Application application = RuntimeEnvironment.getApplication();
        // 100,000 blocks at Robolectric's 4 KB block size give about 400 MB total, free and
        // available.
        ShadowStatFs.registerStats(application.getFilesDir(), 100_000, 100_000, 100_000);
        GameApp.declare(application);
        SDKInit.init(application);
        try (ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup()) {
            ApmInit.setPerfStreamConfig(System.getProperty("perf.stream"));
            // host.seconds defaults to 0, so end has already passed and the do-while runs once;
            // with 60, it runs until 60,000 ms have gone by.
            long end = System.currentTimeMillis() + 1000L * Long.getLong("host.seconds", 0L);
            do {
                // Each pass moves the main looper 100 ms forward on its clock and then sleeps 100
                // ms of real time, so background threads advance as well.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            } while (System.currentTimeMillis() < end);
        }
    }
}
