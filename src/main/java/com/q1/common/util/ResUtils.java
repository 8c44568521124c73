package com.q1.common.util;

import android.content.Context;

/**
 * Resource lookups by id or by name.
 */
public class ResUtils {

    /**
     * @return the string resource of that name, or "" when there is none
     */
    public static String getStringValue(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public static String getString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }
}
