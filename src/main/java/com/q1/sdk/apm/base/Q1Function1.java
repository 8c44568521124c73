/*
 * Maps one argument of type T to a result of type R through apply.
 */
package com.q1.sdk.apm.base;

public interface Q1Function1<T, R> {
    R apply(T t);
}
