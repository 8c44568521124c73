package com.q1.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import org.json.JSONObject;

/**
 * JSON (de)serialisation through one shared Gson.
 */
public class GsonUtils {

    /** An org.json JSONObject among the values is written as the JSON it holds. */
    private static final Gson GSON = new GsonBuilder().registerTypeHierarchyAdapter(JSONObject.class,
            (JsonSerializer<JSONObject>) (src, type, context) -> JsonParser.parseString(src.toString())).create();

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
