package com.q1.sdk.window.server;

/**
 * The window module's callbacks to the rest of the SDK.
 */
public class WindowFunSDKModule {

    public interface WindowFunCallback {
        /** The auto-login dialog finished its countdown without a switch of account. */
        void onLoginSucceed();
    }
}
