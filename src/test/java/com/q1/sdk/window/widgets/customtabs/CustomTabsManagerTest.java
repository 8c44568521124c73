/*
 * Checks CustomTabsManager.launchUrl. It starts CustomTabsHostActivity, which opens the URL for a
 * result. The host calls the close callback once the tab returns or cannot open, then finishes.
 */
package com.q1.sdk.window.widgets.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsManagerTest {

    private static final String URL = "https://help.example/faq";
    /**
     * JUnit creates a fresh instance for each test, so the count starts at 0 every time.
     */
    private final AtomicInteger closes = new AtomicInteger();

    private CustomTabsHostActivity launch() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTabsManager.launchUrl(game, URL, closes::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started activities, so the host is built by hand from the
        // recorded intent.
        Intent host = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomTabsHostActivity.class.getName(), host.getComponent().getClassName());
        return Robolectric.buildActivity(CustomTabsHostActivity.class, host).setup().get();
    }

    @Test
    public void tabOpensAndItsReturnCallsOnClose() {
        CustomTabsHostActivity host = launch();
        ShadowActivity.IntentForResult tab = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, tab.intent.getAction());
        assertEquals(URL, tab.intent.getDataString());
        assertEquals(0, closes.get());
        // Any returned result counts as closing; RESULT_CANCELED with no data is enough.
        shadowOf(host).receiveResult(tab.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closes.get());
        assertTrue(host.isFinishing());
    }

    @Test
    public void noBrowserClosesAtOnce() {
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device without a browser; the host then closes immediately.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CustomTabsHostActivity host = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closes.get());
        assertTrue(host.isFinishing());
    }
}
