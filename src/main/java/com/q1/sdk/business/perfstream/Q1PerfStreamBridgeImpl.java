package com.q1.sdk.business.perfstream;

import android.text.TextUtils;
import android.util.Log;

import com.q1.common.net.callback.ResponseCallback;
import com.q1.sdk.apm.perf.stream.PerfStreamBridge;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Implements the perf-stream bridge: authenticate verifies a checkid over the network, while value
 * lookups and actions are handed to PerfStreamValueRegistry and PerfStreamActionRegistry.
 * Authentication is synchronous and serialized by authLock. The lock guards a one-entry cache of
 * the last successful checkid and a failure counter for the last failed one. Once that counter
 * reaches MAX_CONSECUTIVE_FAILURES, the same checkid is refused without sending a request.
 */
public final class Q1PerfStreamBridgeImpl implements PerfStreamBridge {

    private static final int MAX_CONSECUTIVE_FAILURES = 10;

    private final Object authLock = new Object();
    private volatile String cachedCheckid;
    private volatile AuthResult cachedResult;
    private volatile String failedCheckid;
    /**
     * Counts failures in a row for failedCheckid only: a different failed checkid restarts it at
     * 1, and a success clears it. Example: if checkid a fails ten times, the eleventh call returns
     * the limit message; if b then fails, the counter moves to b and a may be tried again.
     */
    private volatile int consecutiveFailureCount;

    @Override
    public AuthResult authenticate(String checkid) {
        Log.d("PerfStream", "authenticate checkid");
        if (TextUtils.isEmpty(checkid)) {
            return new AuthResult(false, "checkid empty");
        }

        synchronized (authLock) {
            // Return cached success result for the same checkid
            if (checkid.equals(cachedCheckid) && cachedResult != null) {
                return cachedResult;
            }

            // Check if this checkid has exceeded the failure limit
            if (checkid.equals(failedCheckid) && consecutiveFailureCount >= MAX_CONSECUTIVE_FAILURES) {
                return new AuthResult(false, "auth failed too many times");
            }

            // The callback fills these from another thread, and the latch await publishes those
            // writes to this thread.
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicBoolean authOk = new AtomicBoolean(false);
            final AtomicReference<String> message = new AtomicReference<>("");

            HttpHelper.checkDebugCode(checkid, new ResponseCallback<DebugCodeEntity>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(DebugCodeEntity response) {
                    // A null response leaves authOk false and the message empty. A null result
                    // field also counts as not authenticated.
                    if (response != null) {
                        authOk.set(Boolean.TRUE.equals(response.getResult()));
                        message.set(TextUtils.isEmpty(response.getMessage()) ? "ok" : response.getMessage());
                    }
                    latch.countDown();
                }

                @Override
                public void onFailure(int code, Throwable throwable) {
                    authOk.set(false);
                    message.set("checkid verify failed");
                    latch.countDown();
                }

                @Override
                public void onFinish() {
                }
            });

            try {
                // Waits with no time limit while holding authLock, so other authenticate calls
                // block until onSuccess or onFailure counts down.
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return new AuthResult(false, "auth interrupted");
            }

            AuthResult result = new AuthResult(authOk.get(), message.get());

            // Only successes are cached, and only one at a time: a success for a new checkid
            // replaces the previous cached entry.
            if (result.authenticated) {
                cachedCheckid = checkid;
                cachedResult = result;
                failedCheckid = null;
                consecutiveFailureCount = 0;
            } else {
                if (checkid.equals(failedCheckid)) {
                    consecutiveFailureCount++;
                } else {
                    failedCheckid = checkid;
                    consecutiveFailureCount = 1;
                }
            }

            return result;
        }
    }

    @Override
    public ValuesResult getValues(List<String> keys) {
        PerfStreamValueRegistry.Result result = PerfStreamValueRegistry.getValues(keys);
        return new ValuesResult(result.values, result.missingKeys);
    }

    @Override
    public ActionResult executeAction(String action, JSONObject args) {
        PerfStreamActionRegistry.Result result = PerfStreamActionRegistry.execute(action, args);
        return new ActionResult(result.ok, result.code, result.message, result.data);
    }

    @Override
    public List<String> getSupportedActions() {
        return PerfStreamActionRegistry.supportedActions();
    }
}
