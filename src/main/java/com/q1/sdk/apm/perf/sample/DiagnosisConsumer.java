/*
 * Receives every sampler tick but writes a sample to DiagnosisFileWriter only once the task's own
 * sampleInterval has passed since the last write, numbering writes from 0. After each write it
 * checks whether written samples times the interval reach collectDuration; if so it stops writing
 * and notifies the listener. Listener exceptions are swallowed so they cannot stop the sampler.
 */
package com.q1.sdk.apm.perf.sample;

import com.q1.sdk.apm.perf.file.DiagnosisFileWriter;
import com.q1.sdk.apm.perf.task.DiagnosisTask;

/**
 * 性能诊断消费者，将采样写入 DiagnosisFileWriter
 * <p>
 * 严格使用 task.sampleInterval 写入，独立于 Sampler 的通用 interval
 */
public class DiagnosisConsumer implements IPerfConsumer {

    private final DiagnosisTask task;
    private final DiagnosisFileWriter writer;
    private final Listener listener;

    private int seq = 0;
    /**
     * -1 means nothing written yet, so the first sample is always written.
     */
    private long lastWriteTs = -1;
    private volatile boolean finished = false;

    public interface Listener {
        void onSampleWritten(int seq, PerfInfo info);

        void onCollectionComplete();
    }

    public DiagnosisConsumer(DiagnosisTask task, DiagnosisFileWriter writer, Listener listener) {
        this.task = task;
        this.writer = writer;
        this.listener = listener;
    }

    @Override
    public int getIntervalMs() {
        // Tells the sampler the tick period this consumer needs; the sampler raises anything under
        // 1000 ms.
        return task.sampleInterval * 1000;
    }

    @Override
    public void onSample(PerfInfo info) {
        if (finished || info == null) return;
        long intervalMs = task.sampleInterval * 1000L;
        // Example with interval 2 s: ticks at 0, 1000 and 2000 ms write at 0 and 2000 only.
        if (lastWriteTs >= 0 && (info.timestamp_ms - lastWriteTs) < intervalMs) {
            return; // 未达到独立的写入间隔
        }
        lastWriteTs = info.timestamp_ms;

        int currentSeq = seq++;
        writer.writePerfSample(currentSeq, info);
        if (listener != null) {
            try { listener.onSampleWritten(currentSeq, info); } catch (Exception ignored) {}
        }

        // 用写入的样本数倍增判断是否完成
        long totalSeconds = (long) seq * task.sampleInterval;
        if (totalSeconds >= task.collectDuration) {
            finished = true;
            if (listener != null) {
                try { listener.onCollectionComplete(); } catch (Exception ignored) {}
            }
        }
    }

    public int getWrittenCount() {
        return seq;
    }
}
