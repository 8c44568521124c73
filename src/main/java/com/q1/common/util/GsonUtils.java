package com.q1.common.util;

import com.google.gson.Gson;

/**
 * JSON (de)serialisation through one shared Gson.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return the parsed object, or null when the text is not JSON of that shape
     */
    public static <T> T toBean(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
