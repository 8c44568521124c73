/*
 * Keeps only the newest elements, up to capacity, by trimming from the head after each add.
 */
package com.q1.sdk.apm.utils;

import java.util.LinkedList;

/**
 * 定长队列：超出容量时丢弃最早的元素。
 */
public class LimitedSizeQueue<E> extends LinkedList<E> {

    private final int capacity;

    public LimitedSizeQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        // With a capacity of 3, adding a fourth element removes the oldest one.
        while (size() > capacity) {
            removeFirst();
        }
        return true;
    }
}
