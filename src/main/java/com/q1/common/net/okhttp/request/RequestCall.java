/*
 * Wraps one built OkHttp request, runs it asynchronously on the shared client and reports the
 * outcome to a ResponseCallback. The adapter given through setAdapter turns a successful body into
 * the callback's type, so it has to be set before execute for any request that can succeed.
 */
package com.q1.common.net.okhttp.request;

import com.q1.common.net.callback.ResponseCallback;
import com.q1.common.net.okhttp.parser.JsonParserAdapter;
import com.q1.common.util.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request: executed asynchronously, the body parsed by the adapter.
 */
public class RequestCall {

    private final Request request;
    private JsonParserAdapter<?> adapter;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall setAdapter(JsonParserAdapter<?> adapter) {
        this.adapter = adapter;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> void execute(final ResponseCallback<T> callback) {
        // onStart runs on the caller's thread before the request is queued; all other callbacks
        // run on OkHttp's callback thread.
        callback.onStart();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, e);
                callback.onFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so that the text of a failing
                    // response goes into the error message.
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        callback.onFailure(response.code(), new IOException("HTTP " + response.code() + " " + body));
                    } else {
                        // A parse error, or an adapter that was never set, lands in the catch
                        // below and is reported as onFailure with -1.
                        callback.onSuccess((T) adapter.parse(body));
                    }
                } catch (Exception e) {
                    callback.onFailure(-1, e);
                } finally {
                    // The response is closed on every path, and onFinish follows whatever the
                    // outcome was.
                    response.close();
                }
                callback.onFinish();
            }
        });
    }
}
