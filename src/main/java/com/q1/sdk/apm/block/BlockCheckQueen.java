package com.q1.sdk.apm.block;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * 最近若干帧的时间戳（纳秒），先进先出，满了丢最早的。
 */
public class BlockCheckQueen implements Iterable<Long> {

    private final int capacity;
    private final ArrayDeque<Long> frames;

    public BlockCheckQueen(int capacity) {
        this.capacity = Math.max(1, capacity);
        this.frames = new ArrayDeque<>(this.capacity);
    }

    public void add(long frameTimeNanos) {
        if (frames.size() >= capacity) {
            frames.pollFirst();
        }
        frames.addLast(frameTimeNanos);
    }

    /** @return 最早一帧，队列为空时 0 */
    public long getOldest() {
        Long first = frames.peekFirst();
        return first == null ? 0 : first;
    }

    public int size() {
        return frames.size();
    }

    public void clear() {
        frames.clear();
    }

    @Override
    public Iterator<Long> iterator() {
        return frames.iterator();
    }
}
