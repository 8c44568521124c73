package com.q1.sdk.common.utils;

import android.text.TextUtils;

import com.q1.common.util.SpUtils;

/**
 * Typed reads of what the SDK keeps in its preferences.
 */
public class Q1CacheUtils {

    /**
     * @return the stored text, or defValue when none is stored (the SDK keeps text only)
     */
    public static <T> T getSPreferencesData(String key, Class<T> type, T defValue) {
        if (type == String.class) {
            String value = SpUtils.getString(key);
            return TextUtils.isEmpty(value) ? defValue : type.cast(value);
        }
        return defValue;
    }
}
