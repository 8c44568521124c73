package com.q1.sdk.login.server;

import com.q1.sdk.login.server.data.LoginResult;
import com.q1.sdk.login.server.error.LoginError;

/**
 * The SDK's login function.
 */
public interface LoginFunSDK {

    /** Outcome of a login step, called on the main thread. */
    interface LoginCallback {
        void onSuccess(LoginResult result);

        void onError(LoginError error);

        void onLogout();
    }
}
