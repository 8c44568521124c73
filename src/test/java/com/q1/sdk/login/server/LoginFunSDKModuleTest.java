/*
 * Has LoginFunSDKModule.refreshSession trade a stored refresh token through the StandIn account
 * answer, then replays the same token. The callback adds each outcome to one list, and
 * awaitOutcome idles the SDK until the list reaches the expected size or 10 s pass.
 */
package com.q1.sdk.login.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.q1.sdk.common.user.UserSpUtils;
import com.q1.sdk.login.server.data.LoginResult;
import com.q1.sdk.login.server.error.LoginError;
import com.q1.testing.Sdk;
import com.q1.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginFunSDKModuleTest {

    @Test
    public void refreshSessionTradesTheStoredTokenAndSavesTheAccount() throws Exception {
        Sdk.start();
        StandIn.reset();
        // The account answer holds user u3 and refresh token r3, the same value as the token saved
        // below.
        StandIn.add("account", "{\"userId\":\"u3\",\"refreshToken\":\"r3\"}");
        UserSpUtils.saveRefreshToken("r3");
        List<Object> outcomes = new ArrayList<>();
        LoginFunSDK.LoginCallback callback = new LoginFunSDK.LoginCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                outcomes.add(result);
            }

            @Override
            public void onError(LoginError error) {
                outcomes.add(error);
            }

            @Override
            public void onLogout() {
            }
        };
        LoginFunSDKModule login = new LoginFunSDKModule();
        login.refreshSession(callback);
        awaitOutcome(outcomes, 1);
        assertTrue(outcomes.get(0) instanceof LoginResult);
        assertEquals("u3", UserSpUtils.getUserId());
        // After success the stored token is no longer r3, so the refresh saved a new one.
        assertNotEquals("r3", UserSpUtils.getRefreshToken());
        // The saved session is expected to be 36 characters long.
        assertEquals(36, UserSpUtils.getSession().length());

        // the old token was rotated away: refreshing with it again is refused
        UserSpUtils.saveRefreshToken("r3");
        login.refreshSession(callback);
        awaitOutcome(outcomes, 2);
        String error = outcomes.get(1).toString();
        // The refusal's text carries the code "(01401) 1002:".
        assertTrue(error, error.contains("(01401) 1002:"));
    }

    private static void awaitOutcome(List<Object> outcomes, int count) throws InterruptedException {
        // Measured on the wall clock, with Sdk.idle letting queued SDK work run in each 50 ms
        // round.
        long end = System.currentTimeMillis() + 10000;
        while (outcomes.size() < count && System.currentTimeMillis() < end) {
            Sdk.idle();
            Thread.sleep(50);
        }
        // An exact count, so an extra callback also fails the test.
        assertEquals(count, outcomes.size());
    }
}
