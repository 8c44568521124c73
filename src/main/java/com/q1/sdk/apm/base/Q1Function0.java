/*
 * Supplies a value of type R, taking no arguments, through apply.
 */
package com.q1.sdk.apm.base;

public interface Q1Function0<R> {
    R apply();
}
