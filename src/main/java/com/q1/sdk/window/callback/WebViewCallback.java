package com.q1.sdk.window.callback;

/**
 * Told when a web page that the SDK opened is closed.
 */
public interface WebViewCallback {
    void onClose();
}
