/*
 * Consumers state the tick period they need and receive each sampled snapshot.
 */
package com.q1.sdk.apm.perf.sample;

/**
 * 性能采集消费者接口
 */
public interface IPerfConsumer {

    int getIntervalMs();

    void onSample(PerfInfo info);
}
