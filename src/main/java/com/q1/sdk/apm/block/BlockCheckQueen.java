/*
 * Keeps recent frame times in a bounded queue and reads its oldest entry.
 */
package com.q1.sdk.apm.block;

import com.q1.sdk.apm.utils.LimitedSizeQueue;

/**
 * 最近若干帧的时间戳（纳秒），先进先出，满了丢最早的。
 */
public class BlockCheckQueen extends LimitedSizeQueue<Long> {

    public BlockCheckQueen(int capacity) {
        // Math.max keeps the capacity at least 1, so 0 or a negative value becomes 1.
        super(Math.max(1, capacity));
    }

    /** @return 最早一帧，队列为空时 0 */
    public long getOldest() {
        Long first = peekFirst();
        return first == null ? 0 : first;
    }
}
