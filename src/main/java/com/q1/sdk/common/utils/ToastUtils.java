/*
 * Posts each toast to the main looper, so showTips can be called from a background thread; the
 * text comes from the given string resource id.
 */
package com.q1.sdk.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.q1.common.Q1ContextWrapper;

/**
 * Short messages to the player, from any thread.
 */
public class ToastUtils {

    public static void showTips(int resId) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(Q1ContextWrapper.getContext(), resId, Toast.LENGTH_SHORT).show());
    }
}
