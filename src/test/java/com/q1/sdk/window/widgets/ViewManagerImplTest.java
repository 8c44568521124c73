/*
 * Exercises ViewManagerImpl's dialogs on a Robolectric Activity, reading each dialog through
 * ShadowDialog.getLatestDialog() and its views by id. Countdowns are driven by moving the main
 * looper clock. Network steps (refresh, bind) go to StandIn and are awaited in real time with
 * waitFor. The manager is one object shared by all tests, so tearDown closes it to empty its
 * dialog stack between cases.
 */
package com.q1.sdk.window.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.q1.sdk.common.user.UserSpUtils;
import com.q1.sdk.window.R;
import com.q1.sdk.window.server.data.AiHelperDialogParam;
import com.q1.sdk.window.widgets.view.VerificationCodeView;
import com.q1.testing.Sdk;
import com.q1.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ViewManagerImplTest {

    /**
     * getInstance gives the same object in every test, so dialogs left here would carry into the
     * next test without tearDown.
     */
    private final ViewManagerImpl views = ViewManagerImpl.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Sdk.start runs SDKInit and builds a resumed Activity that hosts the dialogs.
        activity = Sdk.start();
    }

    @After
    public void tearDown() {
        // the dialogs go with this test's window
        views.close();
        idle();
    }

    @Test
    public void autoLoginCountsDownThenReportsLogin() {
        AtomicInteger logins = new AtomicInteger();
        // The callback counts logins; the test expects it to fire exactly once, and only when the
        // countdown ends.
        views.addWindowCallback(logins::incrementAndGet);
        UserSpUtils.saveUserId("u42");
        views.showAutoLogin();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Welcome, u42", text(dialog, R.id.tv_account));
        // Each step moves the clock one second: the button reads 3, 2 and 1 over three seconds,
        // and the callback still has not run afterwards. The fourth second ends the countdown,
        // fires the callback and dismisses the dialog.
        for (String second : new String[]{"3", "2", "1"}) {
            assertEquals("Switch account (" + second + ")", text(dialog, R.id.btn_switch));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(0, logins.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        assertEquals(1, logins.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchAccountLogsOutAndFallsBackToEntry() throws Exception {
        StandIn.reset();
        // StandIn answers a refresh carrying r1 with a new session, so a login here would show in
        // the count.
        StandIn.add("account", "{\"userId\":\"u1\",\"refreshToken\":\"r1\"}");
        UserSpUtils.saveRefreshToken("r1");
        AtomicInteger logins = new AtomicInteger();
        views.addWindowCallback(logins::incrementAndGet);
        views.showAutoLogin();
        idle();
        Dialog autoLogin = ShadowDialog.getLatestDialog();
        autoLogin.findViewById(R.id.btn_switch).performClick();
        // The next dialog follows a network step, so this waits in real time until getLatestDialog
        // differs from the auto-login dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != autoLogin);
        assertEquals("Log in", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
        assertFalse(autoLogin.isShowing());
        // logged out first: the refresh token went out empty, and the stand-in refused it
        assertTrue(StandIn.received("refresh").contains("\"refreshToken\":\"\""));
        assertEquals("", UserSpUtils.getRefreshToken());
        // Four more seconds outlast the whole countdown; a zero count means switching cancelled
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, logins.get());
    }

    @Test
    public void forceBindingChecksTheCodeThenBinds() throws Exception {
        StandIn.reset();
        StandIn.add("account", "{\"userId\":\"u7\",\"refreshToken\":\"r7\"}");
        // The awaited entry "2:open-app:google-token" is StandIn's userType:openAppId:token key,
        // so "2", "open-app" and "google-token" must reach the bind request in those fields.
        views.showForceBindingHint("open-app", "google-token", "2", "u7");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the 4-character code the user must retype; the test reads it
        // rather than fixing it.
        String code = text(confirm, R.id.tv_verification_code);
        assertEquals(4, code.length());
        VerificationCodeView codeView = confirm.findViewById(R.id.view_verification_code);
        // A wrong code only shows a toast and must not bind.
        codeView.setText("0000");
        idle();
        assertEquals("The code does not match. Please try again.", ShadowToast.getTextOfLatestToast());
        codeView.setText(code);
        // Binding waits on the bind round trip; StandIn's answer logs the account in again, which
        // is how the stored user id becomes u7.
        waitFor(() -> UserSpUtils.getBindUserList().contains("2:open-app:google-token"));
        assertEquals("u7", UserSpUtils.getUserId());
        assertTrue(StandIn.received("bind").contains("\"userId\":\"u7\""));
    }

    @Test
    public void backReturnsToThePreviousDialogAndCloseEmptiesTheStack() {
        // Two dialogs are stacked here; the hint's back icon pops to a new entry dialog rather
        // than showing the hint again.
        views.showEntry();
        views.showVisitorLoginHint();
        idle();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("Reminder", text(hint, R.id.tv_title));
        hint.findViewById(R.id.iv_back).performClick();
        idle();
        Dialog entry = ShadowDialog.getLatestDialog();
        assertFalse(hint.isShowing());
        assertNotSame(hint, entry);
        assertEquals("Log in", text(entry, R.id.tv_title));
        // Closing empties the stack, so the later back() has nothing to show and the latest dialog
        // stays this entry.
        entry.findViewById(R.id.iv_close).performClick();
        idle();
        assertFalse(entry.isShowing());
        views.back();
        idle();
        assertSame(entry, ShadowDialog.getLatestDialog());
    }

    @Test
    public void activityDialogsShowAndAnswer() {
        AtomicInteger retries = new AtomicInteger();
        AtomicInteger checks = new AtomicInteger();
        // These dialogs show without idling; the hint is the message followed by the code in
        // parentheses, for example "Server busy (500)".
        views.showConfirmDialog(500, "Server busy");
        assertEquals("Server busy (500)", text(ShadowDialog.getLatestDialog(), R.id.tv_hint));
        views.showRetryDialog(7, "Timed out", retries::incrementAndGet);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(1, retries.get());
        views.showCheckServiceDialog(8, "Service down", checks::incrementAndGet);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(1, checks.get());
        views.showAiHelperDialog(new AiHelperDialogParam(9, "Payment failed", "Game", "1", "role", "u1", "order-5"));
        assertEquals("Payment failed (code 9, order order-5)", text(ShadowDialog.getLatestDialog(), R.id.tv_hint));
        views.showConfigTipDialog();
        Dialog configTip = ShadowDialog.getLatestDialog();
        assertTrue(configTip.isShowing());
        // The first showLoading opens a new dialog. After a second call, one dismissLoading is
        // enough to hide it.
        views.showLoading();
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame(configTip, loading);
        views.showLoading(); // a second request going out
        idle();
        views.dismissLoading();
        idle();
        assertFalse(loading.isShowing());
        // The latest dialog is not showing either, so the second showLoading left no other dialog
        // open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String gms = "https://play.google.com/store/apps/details?id=com.google.android.gms";
        // Registers a Play Store activity for the gms page, so the billing update's confirm
        // resolves to com.android.vending.
        Sdk.installPlayStore(activity, gms);
        views.showBillingServiceUpdate();
        Dialog billing = ShadowDialog.getLatestDialog();
        billing.findViewById(R.id.btn_confirm).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", started.getPackage());
        assertEquals(gms, started.getDataString());
        assertFalse(billing.isShowing());
    }

    /**
     * Casts the view with that id to TextView; an id missing from the dialog fails with an
     * exception rather than with an assertion message.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        Sdk.idle();
    }

    /**
     * Same polling as in the other tests, but with 10 s of wall time and 50 ms sleeps; each miss
     * idles 20 ms of main-looper clock.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(50);
        }
    }
}
