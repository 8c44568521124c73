/*
 * Converts an org.json object tree into plain Java maps and lists: jsonToMap walks the keys and
 * hands each value to toJava, which recurses back into jsonToMap for nested objects and arrays.
 */
package com.q1.sdk.report.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * @return the object as a map; nested objects become maps, arrays lists, JSON null null
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<>();
        // Keys come back in HashMap order, not in the JSON text's order; an empty object gives an
        // empty map.
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toJava(jsonObject.opt(key)));
        }
        return map;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null, so {"a":[1,{"b":null}]} turns into a map whose "a"
        // list holds 1 and a map with "b" set to null; other values pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
