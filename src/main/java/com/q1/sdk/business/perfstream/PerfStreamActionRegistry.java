package com.q1.sdk.business.perfstream;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Runs a named action on the Android main thread and hands the outcome back to the calling thread.
 * Every failure becomes a Result carrying a code string instead of an exception. execute posts
 * handleAction to the main looper and blocks on a latch for at most 4500 ms, while the posted task
 * stores its outcome in a Holder. handleAction accepts only the names listed by supportedActions.
 */
final class PerfStreamActionRegistry {

    private static final long ACTION_TIMEOUT_MS = 4500L;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private PerfStreamActionRegistry() {
    }

    static Result execute(final String action, final JSONObject args) {
        if (TextUtils.isEmpty(action)) {
            return new Result(false, "invalid_param", "missing action name", new JSONObject());
        }

        final Holder holder = new Holder();
        // The latch is counted down in finally, so a handler that throws still releases the
        // waiting thread. The await also makes the Holder write visible to this thread.
        final CountDownLatch latch = new CountDownLatch(1);
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    holder.result = handleAction(action, args);
                } catch (Throwable t) {
                    holder.result = new Result(false, "internal_error", t.getMessage(), new JSONObject());
                } finally {
                    latch.countDown();
                }
            }
        });

        try {
            // The caller must not be the main thread: the posted task could not run until this
            // wait ends, so the call would return timeout. After a timeout the task may still run
            // later, and its result is dropped.
            if (!latch.await(ACTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return new Result(false, "timeout", "execute_action timeout", new JSONObject());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new Result(false, "internal_error", e.getMessage(), new JSONObject());
        }

        return holder.result == null
                ? new Result(false, "internal_error", "empty result", new JSONObject())
                : holder.result;
    }

    static List<String> supportedActions() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("startApp");
        return actions;
    }

    private static Result handleAction(final String action, JSONObject args) {
        if (!supportedActions().contains(action)) {
            return new Result(false, "unsupported_action", "unsupported action: " + action, new JSONObject());
        }

        return new Result(true, "success", "", new JSONObject());
    }

    static final class Result {
        final boolean ok;
        final String code;
        final String message;
        final JSONObject data;

        Result(boolean ok, String code, String message, JSONObject data) {
            this.ok = ok;
            this.code = code == null ? "" : code;
            this.message = message == null ? "" : message;
            this.data = data == null ? new JSONObject() : data;
        }
    }

    private static final class Holder {
        private Result result;
    }
}
