/*
 * Shares one process-wide pool of four background threads for APM work, and callers submit
 * runnables through the singleton.
 */
package com.q1.sdk.apm.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * APM 后台线程池。
 */
public class FixedThreadPool {

    private static final FixedThreadPool INSTANCE = new FixedThreadPool();
    private final AtomicInteger count = new AtomicInteger();
    /**
     * Threads are named apm-pool-1, apm-pool-2 and so on, and are daemons, so they do not hold the
     * JVM open. Extra tasks wait in the pool's unbounded queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "apm-pool-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    public static FixedThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
