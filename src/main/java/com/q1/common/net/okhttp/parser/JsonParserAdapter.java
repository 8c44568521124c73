/*
 * Holds the target type for one response and parses the body text into it with a single shared
 * Gson.
 */
package com.q1.common.net.okhttp.parser;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns a response body into T with Gson.
 */
public class JsonParserAdapter<T> {

    private static final Gson GSON = new Gson();
    private final Type type;

    public JsonParserAdapter(Class<T> clazz) {
        this.type = clazz;
    }

    /**
     * This constructor takes generic types, such as a List type from a TypeToken, which a Class
     * cannot express.
     */
    public JsonParserAdapter(Type type) {
        this.type = type;
    }

    public T parse(String body) {
        return GSON.fromJson(body, type);
    }
}
