package com.q1.sdk.common.utils;

import android.content.Context;
import android.os.Bundle;

import com.q1.common.Q1ContextWrapper;

/**
 * The game's manifest meta-data (ApplicationInfo.metaData).
 */
public class MetaUtils {

    public static String appId() {
        return get("Q1_APP_ID");
    }

    public static String appKey() {
        return get("Q1_APP_KEY");
    }

    /**
     * @return Q1_PID as a number, 0 when it is missing or not one
     */
    public static int pid() {
        try {
            return Integer.parseInt(get("Q1_PID").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String radid() {
        return get("Q1_RADID");
    }

    public static String rsid() {
        return get("Q1_RSID");
    }

    /**
     * A number in the manifest arrives as Integer or Float, so every value is read as text.
     */
    protected static String get(String name) {
        Context context = Q1ContextWrapper.getContext();
        Bundle metaData = context == null ? null : context.getApplicationInfo().metaData;
        Object value = metaData == null ? null : metaData.get(name);
        return value == null ? "" : String.valueOf(value);
    }
}
