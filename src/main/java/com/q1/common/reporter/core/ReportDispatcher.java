/*
 * Throttles asynchronous reports. enqueue adds a call to readyCalls, and promoteAndExecute moves
 * one call into runningCalls whenever fewer than MAX_REQUESTS are running. Each finished call
 * frees a slot and triggers the next promotion. Both deques are guarded by this object's lock, and
 * calls are handed to the executor outside it.
 */
package com.q1.common.reporter.core;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步上报的调度：最多 MAX_REQUESTS 个同时执行，其余排队，执行完一个再放行下一个
 */
public class ReportDispatcher {

    private static final int MAX_REQUESTS = 4;
    private static final ReportDispatcher INSTANCE = new ReportDispatcher();

    private final Deque<ReportCall.AsyncCall> readyCalls = new ArrayDeque<>();
    private final Deque<ReportCall.AsyncCall> runningCalls = new ArrayDeque<>();
    private ExecutorService executorService;

    public static ReportDispatcher getInstance() {
        return INSTANCE;
    }

    /** 上报线程池，也用于离线缓存的补报 */
    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            // A cached pool with a hand-off queue: threads start on demand and end after 60 idle
            // seconds, and as daemon threads they do not keep the process alive.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), r -> {
                        Thread thread = new Thread(r, "Q1 Report Dispatcher");
                        thread.setDaemon(true);
                        return thread;
                    });
        }
        return executorService;
    }

    void enqueue(ReportCall.AsyncCall call) {
        synchronized (this) {
            readyCalls.add(call);
        }
        // Promotion runs after the lock is released, so submitting to the executor never holds it.
        promoteAndExecute();
    }

    void finished(ReportCall.AsyncCall call) {
        synchronized (this) {
            runningCalls.remove(call);
        }
        promoteAndExecute();
    }

    /**
     * Promotes at most one call per invocation; for example, with 4 running and 2 ready nothing
     * starts until finished frees a slot.
     */
    private void promoteAndExecute() {
        ReportCall.AsyncCall call;
        synchronized (this) {
            if (runningCalls.size() >= MAX_REQUESTS || readyCalls.isEmpty()) {
                return;
            }
            call = readyCalls.poll();
            runningCalls.add(call);
        }
        call.executeOn(executorService());
    }
}
