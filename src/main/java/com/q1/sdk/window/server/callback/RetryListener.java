package com.q1.sdk.window.server.callback;

/**
 * Told when the player presses retry in the retry dialog.
 */
public interface RetryListener {
    void onRetry();
}
