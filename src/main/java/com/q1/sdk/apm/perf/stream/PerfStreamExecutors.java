/*
 * Holds four thread pools, each created once with the instance and handed out through its
 * accessor. shutdownAll stops them all with shutdownNow, which drops queued tasks and interrupts
 * running ones; a pool stopped this way rejects any later submit.
 */
package com.q1.sdk.apm.perf.stream;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class PerfStreamExecutors {
    private final ExecutorService accept = Executors.newSingleThreadExecutor();
    private final ExecutorService command = Executors.newFixedThreadPool(2);
    private final ExecutorService bridge = Executors.newFixedThreadPool(2);
    private final ExecutorService connIo = Executors.newFixedThreadPool(8);

    ExecutorService accept() {
        return accept;
    }

    ExecutorService command() {
        return command;
    }

    ExecutorService bridge() {
        return bridge;
    }

    ExecutorService connIo() {
        return connIo;
    }

    void shutdownAll() {
        accept.shutdownNow();
        command.shutdownNow();
        bridge.shutdownNow();
        connIo.shutdownNow();
    }
}
