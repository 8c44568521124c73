/*
 * Exposes a singleton scheduler whose getPoolService returns one shared PoolService. Each
 * threadPool call on that service creates a fresh ThreadPool bound to the requested type, and run
 * dispatches the task by that type.
 */
package com.q1.common.thread.wheel;

import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's task scheduler: {@code getInstance().getPoolService().threadPool(type).run(task)}.
 */
public final class ThreadPoolSchedulerDef {

    private static final ThreadPoolSchedulerDef INSTANCE = new ThreadPoolSchedulerDef();
    private final PoolService poolService = new PoolService();

    private ThreadPoolSchedulerDef() {
    }

    public static ThreadPoolSchedulerDef getInstance() {
        return INSTANCE;
    }

    public PoolService getPoolService() {
        return poolService;
    }

    public static final class PoolService {
        public ThreadPool threadPool(ThreadPoolType type) {
            return new ThreadPool(type);
        }
    }

    public static final class ThreadPool {
        private final ThreadPoolType type;

        ThreadPool(ThreadPoolType type) {
            this.type = type;
        }

        /** Queues the task on the pool's thread (MAIN: posted to the main looper). */
        public void run(Runnable task) {
            switch (type) {
                case MAIN:
                    // A new Handler is created on each call. post always queues the task, even
                    // when the caller is already on the main thread, so the task runs after the
                    // current message rather than inline.
                    new Handler(Looper.getMainLooper()).post(task);
                    break;
            }
        }
    }
}
