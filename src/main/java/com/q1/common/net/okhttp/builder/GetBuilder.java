package com.q1.common.net.okhttp.builder;

import com.q1.common.net.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Request;

/**
 * A GET whose params become the query string. The values go in as given, so callers that sign
 * them URL-encode them first.
 */
public class GetBuilder {

    private String url;
    private Map<String, Object> params;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public RequestCall build() {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            sb.append(url.contains("?") ? '&' : '?');
            boolean first = true;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return new RequestCall(new Request.Builder().url(sb.toString()).get().build());
    }
}
