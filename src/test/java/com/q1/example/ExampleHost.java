package com.q1.example;

import android.app.Activity;
import android.app.Application;

import com.q1.sdk.business.SDKInit;
import com.q1.testing.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example host: does the game's part and no more. Run it with
 * {@code mvn -q test -Dtest=ExampleHost -Dhost.seconds=60 -Dperf.stream=<uri-encoded json>}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        GameApp.declare(application);
        SDKInit.init(application);
        try (ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup()) {
            long end = System.currentTimeMillis() + 1000L * Long.getLong("host.seconds", 0L);
            do {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            } while (System.currentTimeMillis() < end);
        }
    }
}
