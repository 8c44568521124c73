package com.q1.sdk.window.server.callback;

/**
 * Told when the player confirms the check-service dialog.
 */
public interface CheckServiceCallback {
    void onConfirm();
}
