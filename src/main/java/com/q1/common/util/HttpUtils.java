package com.q1.common.util;

import com.q1.common.net.callback.BaseResponseCallback;
import com.q1.common.net.okhttp.parser.JsonParserAdapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class HttpUtils {

    /**
     * GETs url with params as the query string and parses the answer into the callback's type
     * argument.
     */
    public static <T> void get(String url, Map<String, Object> params, BaseResponseCallback<T> callback) {
        Type type = String.class;
        Type superclass = callback.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        OkHttpUtils.get().url(url).params(params).build()
                .setAdapter(new JsonParserAdapter<T>(type)).execute(callback);
    }
}
