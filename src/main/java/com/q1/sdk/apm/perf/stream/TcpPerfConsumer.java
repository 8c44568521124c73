/*
 * Receives samples from PerformanceSampler, caches the latest for snapshots, and forwards a mapped
 * line to the manager at most once per intervalSeconds. Throttling uses the samples' own
 * timestamps, not wall-clock time. The sequence counter is shared with snapshots through nextSeq.
 */
package com.q1.sdk.apm.perf.stream;

import com.q1.sdk.apm.perf.sample.IPerfConsumer;
import com.q1.sdk.apm.perf.sample.PerfInfo;

import java.util.concurrent.atomic.AtomicLong;

final class TcpPerfConsumer implements IPerfConsumer {
    private final AtomicLong seq = new AtomicLong(0);
    private volatile PerfInfo lastSample;
    private volatile int intervalSeconds = 1;
    private volatile long lastBroadcastTs = -1;
    private volatile PerfStreamManager manager;
    private volatile PerfSampleMapper.Context context = new PerfSampleMapper.Context("", "", "", "");

    void bindManager(PerfStreamManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSample(PerfInfo data) {
        if (data == null) {
            return;
        }
        lastSample = data;
        long now = data.timestamp_ms;
        long intervalMs = intervalSeconds * 1000L;
        // The first sample is always sent. Example: with a 2 s interval and the last send at
        // 10000, a sample at 11500 is skipped (1500 < 2000), and one at 12000 is sent.
        if (lastBroadcastTs < 0 || now - lastBroadcastTs >= intervalMs) {
            lastBroadcastTs = now;
            long currentSeq = seq.getAndIncrement();
            PerfSampleMapper.Context ctx = context;
            PerfStreamManager currentManager = manager;
            if (currentManager != null) {
                currentManager.onTcpSample(PerfSampleMapper.toLine(
                        PerfSampleMapper.toSample(data, currentSeq, intervalSeconds, ctx)));
            }
        }
    }

    PerfInfo lastSample() {
        return lastSample;
    }

    /**
     * Clamps to 1..10, e.g. 0 gives 1 and 15 gives 10.
     */
    void setInterval(int seconds) {
        if (seconds < 1) {
            seconds = 1;
        }
        if (seconds > 10) {
            seconds = 10;
        }
        intervalSeconds = seconds;
    }

    int getIntervalSeconds() {
        return intervalSeconds;
    }

    void setContext(String sessionId, String caseId, String scene, String stage) {
        context = new PerfSampleMapper.Context(sessionId, caseId, scene, stage);
    }

    PerfSampleMapper.Context currentContext() {
        return context;
    }

    long nextSeq() {
        return seq.getAndIncrement();
    }

    @Override
    public int getIntervalMs() {
        return 1000;
    }
}
