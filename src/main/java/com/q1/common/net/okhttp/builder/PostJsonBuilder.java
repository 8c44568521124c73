/*
 * Builds a POST request whose body is the Gson JSON of the params map and wraps it in a
 * RequestCall that sends it.
 */
package com.q1.common.net.okhttp.builder;

import com.q1.common.net.okhttp.request.RequestCall;
import com.q1.common.util.GsonUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST whose params become a JSON object body.
 */
public class PostJsonBuilder {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String url;
    private Map<String, Object> params;

    public PostJsonBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostJsonBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    /**
     * Each entry of params becomes a top-level field of the JSON object, so {uid=7} is sent as
     * {"uid":7}.
     */
    public RequestCall build() {
        RequestBody body = RequestBody.create(JSON, GsonUtils.toJson(params));
        return new RequestCall(new Request.Builder().url(url).post(body).build());
    }
}
