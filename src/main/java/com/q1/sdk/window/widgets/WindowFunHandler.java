package com.q1.sdk.window.widgets;

import com.q1.sdk.login.server.LoginFunSDKModule;

/**
 * Gives the window's dialogs the SDK modules they call.
 */
public class WindowFunHandler {

    private static final WindowFunHandler INSTANCE = new WindowFunHandler();
    private final LoginFunSDKModule loginSdk = new LoginFunSDKModule();

    public static WindowFunHandler getInstance() {
        return INSTANCE;
    }

    public LoginFunSDKModule getLoginSdk() {
        return loginSdk;
    }
}
