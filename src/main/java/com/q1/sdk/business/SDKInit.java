package com.q1.sdk.business;

import android.app.Application;

import com.q1.common.Q1ContextWrapper;

/**
 * The SDK's start: the game calls it once from its Application.onCreate.
 */
public class SDKInit {

    public static void init(Application application) {
        Q1ContextWrapper.init(application);
    }
}
