package com.q1.sdk.common.utils;

import android.text.TextUtils;

import com.q1.common.util.SpUtils;

/**
 * Typed reads of what the SDK keeps in its preferences.
 */
public class Q1CacheUtils {

    /**
     * @return the stored value (String, Integer or Boolean), or defValue when none is stored
     */
    public static <T> T getSPreferencesData(String key, Class<T> type, T defValue) {
        if (type == String.class) {
            String value = SpUtils.getString(key);
            return TextUtils.isEmpty(value) ? defValue : type.cast(value);
        }
        if (type == Integer.class) {
            return type.cast(SpUtils.getInt(key, defValue == null ? 0 : (Integer) defValue));
        }
        if (type == Boolean.class) {
            return type.cast(SpUtils.getBoolean(key, defValue != null && (Boolean) defValue));
        }
        return defValue;
    }
}
