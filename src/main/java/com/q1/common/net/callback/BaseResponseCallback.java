package com.q1.common.net.callback;

/**
 * A ResponseCallback that only needs the outcome.
 */
public abstract class BaseResponseCallback<T> implements ResponseCallback<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
