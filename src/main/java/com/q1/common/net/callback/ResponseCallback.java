package com.q1.common.net.callback;

/**
 * Result of a request made through the common net builders. Called on the network thread.
 */
public interface ResponseCallback<T> {

    void onStart();

    void onSuccess(T response);

    /**
     * @param code the HTTP status, or -1 when no answer came or it could not be parsed
     */
    void onFailure(int code, Throwable throwable);

    void onFinish();
}
