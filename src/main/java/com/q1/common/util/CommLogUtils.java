package com.q1.common.util;

import android.util.Log;

import com.q1.common.logsys.entity.Q1Tag;

/**
 * Logcat output of the common library, tagged by area.
 */
public class CommLogUtils {

    public static void i(Q1Tag tag, String msg) {
        Log.i(tag.name(), msg);
    }

    public static void e(Q1Tag tag, String msg) {
        Log.e(tag.name(), msg);
    }
}
