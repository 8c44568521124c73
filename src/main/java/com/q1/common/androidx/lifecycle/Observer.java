package com.q1.common.androidx.lifecycle;

/**
 * The common library's name for androidx's LiveData observer.
 */
public interface Observer<T> extends androidx.lifecycle.Observer<T> {
}
