/*
 * Sends the SDK's HTTP requests and turns each reply into success or error callbacks. The
 * asynchronous GET and POST overloads go through the OkHttp-style builders. Each one parses the
 * body into the response type that reflection reads from the caller's callback subclass. It then
 * calls onSuccess only when the body's code matches the protocol: 1 for BaseRespEntity replies and
 * 0 for BaseRespEntityV2 replies. A transport failure other than 200 also triggers a network check
 * for the URL. The String-returning POST paths instead call HttpExecutor.doPost through a bolts
 * Task and retry a non-200 reply up to three times.
 */
package com.q1.sdk.abroad.http;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.q1.common.net.callback.ResponseCallback;
import com.q1.common.net.okhttp.parser.JsonParserAdapter;
import com.q1.common.util.OkHttpUtils;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.callback.DefaultRequestCallback;
import com.q1.sdk.abroad.callback.RequestCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BaseRespEntity;
import com.q1.sdk.abroad.entity.BaseRespEntityV2;
import com.q1.sdk.abroad.util.GsonUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.util.ToastUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {

    /**
     * Parameter key that wrapper adds to v1 GET requests when the caller has not already set it.
     */
    private static final String KEY_SDK_VERSION = "sdk_version";

    /**
     * A single background thread shared by every synchronous post call, so these posts run one at
     * a time in submission order.
     */
    private static Executor sExecutor = Executors.newSingleThreadExecutor();


    /**
     * GET 请求
     */
    public static <T extends BaseRespEntity> void get(final Router.Cmd cmd, Map<String, Object> params, final DefaultRequestCallback<T> callback, CancellationTokenSource cts) {
        // The callback gets the command before the request starts. The cast to RequestCallback
        // selects the v1 overload, because the v2 overload only accepts T bound to
        // BaseRespEntityV2.
        String url = Router.makeUrl(cmd);
        callback.setCmd(cmd);
        get(url, params, (RequestCallback<T>) callback, cts);
    }

    //for v1
    public static <T extends BaseRespEntity> void get(final String url, Map<String, Object> params,final RequestCallback<T> callback, CancellationTokenSource cts) {
        // Changes the caller's map in place. A null map is skipped, and a caller-supplied
        // sdk_version value is kept.
        wrapper(params);
        // When offline, no request is built and onStart and onFinish are never called, so the
        // caller only sees this single onError.
        if (!Q1Utils.connected()) {
            ToastUtils.showTips(R.string.hint_network_unconnected);
            callback.onError(202101,"HTTP FAIL:network unconnected");
            return;
        }
        // The response type must be resolved before the request is built, because the JSON adapter
        // needs it to deserialize the body into T.
        final Type type = getTypeV1(callback);
        OkHttpUtils
                .get()
                .url(url)
                .params(params)
                .build()
                .setAdapter(new JsonParserAdapter<>(type))
                .execute(new ResponseCallback<T>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(T respEntity) {
                        // The v1 protocol marks success with body code 1. Any other code, even on
                        // HTTP 200, is passed to onError with the server message.
                        if (respEntity.getCode() == 1) {
                            callback.onSuccess(respEntity);
                        } else {
                            callback.onError(respEntity.getCode(),"HTTP SUCCESS BUT ERROR HttpCode:"+respEntity.getCode()+" msg:"+respEntity.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable e) {
                        // Here onError runs before the network check. The v2 handlers do these two
                        // steps in the opposite order.
                        callback.onError(code,"HTTP FAIL:"+e.getMessage());
                        if(code != 200){
                            Q1Sdk.sharedInstance().checkNetWorkByUrl(url);
                        }
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                });
    }

    //for v2
    public static <T extends BaseRespEntityV2> void get(final String url, Map<String, Object> params,final DefaultRequestCallback<T> callback, CancellationTokenSource cts) {
        // Adds version=v2 to the caller's map unless a version key is already present. A null map
        // is left alone.
        wrapperV2(params);
        if (!Q1Utils.connected()) {
            ToastUtils.showTips(R.string.hint_network_unconnected);
            callback.onError(202101,"HTTP FAIL:network unconnected");
            return;
        }
        // Same reflective lookup as v1, but T is bound to BaseRespEntityV2, whose success code
        // differs.
        final Type type = getTypeV2(callback);
        OkHttpUtils
                .get()
                .url(url)
                .params(params)
                .build()
                .setAdapter(new JsonParserAdapter<>(type))
                .execute(new ResponseCallback<T>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(T respEntity) {
                        // The v2 protocol marks success with body code 0. For example, a reply
                        // with code 1 goes to onError here, while the v1 handler would have
                        // treated it as success.
                        if (respEntity.getCode() == 0) {
                            callback.onSuccess(respEntity);
                        } else {
                            callback.onError(respEntity.getCode(),"HTTP SUCCESS BUT ERROR HttpCode:"+respEntity.getCode()+" msg:"+respEntity.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable e) {
                        // Every non-200 failure, including the 400 handled below, triggers the
                        // network check before the callback runs.
                        if(code != 200){
                            Q1Sdk.sharedInstance().checkNetWorkByUrl(url);
                        }
                        // a 400 response still carries a server error body
                        if(code == 400){
                            // The raw text is read from the exception message and parsed with the
                            // same type the adapter used. The server's own code, not 400, becomes
                            // the error code.
                            try {
                                BaseRespEntityV2 entity = (BaseRespEntityV2) GsonUtils.toBean(e.getMessage(),type);
                                callback.onError(entity.getCode(), "HTTP SUCCESS BUT ERROR HttpCode:" + code + " msg:" + entity.getMessage());
                            }catch (Exception exception){
                                // If that text is not valid JSON for the type, the handler falls
                                // back to reporting the HTTP code 400 and the raw message.
                                exception.printStackTrace();
                                callback.onError(code,"HTTP FAIL:"+e.getMessage());
                            }
                        }else{
                            callback.onError(code,"HTTP FAIL:"+e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                });
    }

    /**
     * POST 请求
     */
    public static HttpResp post(final Router.Cmd cmd, final Map<String, Object> params) {
        // Resolves the command to its full URL through Router and delegates to the String
        // overload.
        String url = Router.makeUrl(cmd);
        return post(url, params);
    }

    public static HttpResp post(final String url, final Map<String, Object> params) {
        final long start = System.currentTimeMillis();
        // Runs on sExecutor and waits for it to finish before returning its result. No parameter
        // version key is added on this path.
        Task<HttpResp> task = Task.call(new Callable<HttpResp>() {
            @Override
            public HttpResp call() {
                HttpResp response = HttpExecutor.doPost(url, params);
                // One first attempt plus up to three retries, so a server that always answers 500
                // receives four posts. Every non-200 code is retried, including 4xx codes.
                int retry = 3;
                while (response.getResponseCode() != 200 && retry > 0) {
                    response = HttpExecutor.doPost(url, params);
                    --retry;
                }
                //发送日志埋点
                LogUtils.logReportResp(start,response);
                // Returns the last response, which may still have a non-200 code after the retries
                // are used up.
                return response;
            }
        },sExecutor);
        try {
            task.waitForCompletion();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return task.getResult();
    }

    /**
     * A v1 JSON POST addressed by command. Unlike the v1 GET, it does not pass the map through
     * wrapper, so sdk_version is only sent if the caller included it.
     */
    public static <T extends BaseRespEntity> void post(final Router.Cmd cmd, Map<String, Object> map, final RequestCallback<T> callback, CancellationTokenSource cts) {
        if (!Q1Utils.connected()) {
            ToastUtils.showTips(R.string.hint_network_unconnected);
            callback.onError(202101,"HTTP FAIL:network unconnected");
            return;
        }
        // The URL is built after the connectivity check, so offline calls never touch Router.
        final String url = Router.makeUrl(cmd);
        final Type type = getTypeV1(callback);
        OkHttpUtils
                .postJson()
                .url(url)
                .params(map)
                .build()
                .setAdapter(new JsonParserAdapter<>(type))
                .execute(new ResponseCallback<T>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(T respEntity) {
                        // Uses the v1 success rule: only body code 1 reaches onSuccess.
                        if (respEntity.getCode() == 1) {
                            callback.onSuccess(respEntity);
                        } else {
                            callback.onError(respEntity.getCode(),"HTTP SUCCESS BUT ERROR HttpCode:"+respEntity.getCode()+" msg:"+respEntity.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable e) {
                        callback.onError(code,"HTTP FAIL:"+e.getMessage());
                        if(code != 200){
                            Q1Sdk.sharedInstance().checkNetWorkByUrl(url);
                        }
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    /**
     * A v2 JSON POST to a raw URL. Unlike the v2 GET, it does not add the version parameter.
     */
    public static <T extends BaseRespEntityV2> void post(final String url, Map<String, Object> map,  final RequestCallback<T> callback, CancellationTokenSource cts) {
        if (!Q1Utils.connected()) {
            ToastUtils.showTips(R.string.hint_network_unconnected);
            callback.onError(202101,"HTTP FAIL:network unconnected");
            return;
        }
        // The callback must be a concrete subclass that names T, or the reflection in getTypeV2
        // cannot find the body type.
        final Type type = getTypeV2(callback);
        OkHttpUtils
                .postJson()
                .url(url)
                .params(map)
                .build()
                .setAdapter(new JsonParserAdapter<>(type))
                .execute(new ResponseCallback<T>() {
                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onSuccess(T respEntity) {
                        // Uses the v2 success rule: body code 0 is success. The failure handling
                        // below matches the v2 GET, including the parsing of 400 bodies.
                        if (respEntity.getCode() == 0) {
                            callback.onSuccess(respEntity);
                        } else {
                            callback.onError(respEntity.getCode(),"HTTP SUCCESS BUT ERROR HttpCode:"+respEntity.getCode()+" msg:"+respEntity.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable e) {
                        if(code != 200){
                            Q1Sdk.sharedInstance().checkNetWorkByUrl(url);
                        }
                        // a 400 response still carries a server error body
                        if(code == 400){
                            try {
                                BaseRespEntityV2 entity = (BaseRespEntityV2) GsonUtils.toBean(e.getMessage(),type);
                                callback.onError(entity.getCode(), "HTTP SUCCESS BUT ERROR HttpCode:" + code + " msg:" + entity.getMessage());
                            }catch (Exception exception){
                                exception.printStackTrace();
                                callback.onError(code,"HTTP FAIL:"+e.getMessage());
                            }
                        }else{
                            callback.onError(code,"HTTP FAIL:"+e.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
    }

    //获取泛型类型v1
    private static <T extends BaseRespEntity> Type getTypeV1(RequestCallback<T> callback) {
        // Reads T from the callback's declared generic type. For example, an anonymous new
        // DefaultRequestCallback<Foo>(){} produces Foo.
        ParameterizedType parameterizedType;
        // DefaultRequestCallback is extended, so its type argument is on the superclass. Other
        // callbacks implement RequestCallback directly, so it is on an interface.
        if (callback instanceof DefaultRequestCallback) {
            parameterizedType = (ParameterizedType) callback.getClass().getGenericSuperclass();
        } else {
            // Only the first declared interface is read. A class that implements some other
            // generic interface before RequestCallback would produce the wrong type, and a raw
            // implementation would make the ParameterizedType cast throw.
            parameterizedType = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
        }
        // Index 0 is the first type argument, which is the response entity type T.
        return parameterizedType.getActualTypeArguments()[0];
    }

    /**
     * Same body as getTypeV1. It differs only in its generic bound, so the v2 call sites
     * type-check.
     */
    private static <T extends BaseRespEntityV2> Type getTypeV2(RequestCallback<T> callback) {
        ParameterizedType parameterizedType;
        if (callback instanceof DefaultRequestCallback) {
            parameterizedType = (ParameterizedType) callback.getClass().getGenericSuperclass();
        } else {
            parameterizedType = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
        }
        return parameterizedType.getActualTypeArguments()[0];
    }

    private static void wrapper(Map<String, Object> params) {
        // Uses a put-if-absent rule, so a caller can override the default sdk_version value by
        // setting the key first.
        if (params != null && !params.containsKey(KEY_SDK_VERSION)) {
            params.put(KEY_SDK_VERSION, "2.15.2.2310");
        }
    }

    /**
     * Unlike wrapper, the key here is version and the default value is v2.
     */
    private static void wrapperV2(Map<String, Object> params) {
        if (params != null && !params.containsKey("version")) {
            params.put("version", "v2");
        }
    }

    /**
     * Flag-tagged v2 POST. The blocking post, with retries, runs on the bolts background executor.
     * The continuation then parses the reply and calls the callback on the UI thread. onStart is
     * not called on this path.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseRespEntityV2> void post(final String url, final Map<String, Object> params, final RequestCallback<T> callback, CancellationTokenSource cts, String flag) {
        // When offline, this shows the tip, cancels cts and ends with onError, as the other posts do.
        if (!Q1Utils.connected()) {
            ToastUtils.showTips(R.string.hint_network_unconnected);
            cts.cancel();
            callback.onError(202101,"HTTP FAIL:network unconnected");
            return;
        }
        // The start time is taken before the task runs, so the logged duration includes every
        // retry.
        final long start = System.currentTimeMillis();
        Task.call(new Callable<HttpResp>() {
            @Override
            public HttpResp call() {
                HttpResp response = HttpExecutor.doPost(url, params);
                // Same retry rule as the synchronous post: at most four attempts while the code is
                // not 200.
                int retry = 3;
                while (response.getResponseCode() != 200 && retry > 0) {
                    response = HttpExecutor.doPost(url, params);
                    --retry;
                }
                // Receives the count of unused retries. For example, success on the second attempt
                // logs 2, and four failures log 0.
                LogUtils.logHttpResp(retry,response,start);
                return response;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<HttpResp, Void>() {
            @Override
            public Void then(Task<HttpResp> task) {
                HttpResp response = task.getResult();
                // A 400 reply is parsed like a 200 reply, because its body still holds the v2 code
                // and message.
                if (response.getResponseCode() == 200
                        || response.getResponseCode() == 400
                        ) {
                    // The type is resolved inside the continuation, on the UI thread, after the
                    // reply arrives.
                    Type type = getTypeV2(callback);
                    try {
                        // Any exception while parsing the body or reading the entity lands in the
                        // catch block, which reports the HTTP code and the raw body.
                        T entity = (T) GsonUtils.toBean(response.getBody(), type);
                        if (entity.getCode() == 0) {
                            callback.onSuccess(entity);
                        } else {
                            callback.onError(entity.getCode(),"HTTP SUCCESS BUT ERROR HttpCode:"+response.getResponseCode()+" msg:"+entity.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(response.getResponseCode(),"HTTP FAIL:"+response.getBody());
                    }
                } else {
                    callback.onError(response.getResponseCode(),"HTTP FAIL:"+response.getBody());
                }
                // Runs after every branch, so each call ends with exactly one onSuccess or onError
                // followed by onFinish.
                callback.onFinish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

}
