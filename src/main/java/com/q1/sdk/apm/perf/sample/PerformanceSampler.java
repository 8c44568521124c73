/*
 * Process-wide sampler: register starts a background HandlerThread and the FPS monitor, and every
 * tick builds one PerfInfo and hands the same object to each registered consumer. The period is
 * the smallest consumer interval, never under 1000 ms, and is recomputed on each register or
 * unregister. Removing the last consumer stops the thread and the FPS monitor. register,
 * unregister and the reschedule step all synchronize on the sampler, so the tick chain and
 * start/stop do not interleave.
 */
package com.q1.sdk.apm.perf.sample;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 统一性能采样调度器
 * <p>
 * 内部独立后台线程跑 Handler 定时器，按"所有注册消费者中 intervalMs 最小值"自适应调 tick；
 * 每个 tick 采集一次 PerfInfo，fanout 给所有消费者。
 * 消费者自行用 task.sampleInterval 判是否真实落盘（见 DiagnosisConsumer）。
 */
public class PerformanceSampler {

    public static final long MIN_INTERVAL_MS = 1000L;

    private static volatile PerformanceSampler instance;

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static PerformanceSampler getInstance() {
        if (instance == null) {
            synchronized (PerformanceSampler.class) {
                if (instance == null) instance = new PerformanceSampler();
            }
        }
        return instance;
    }

    /**
     * Copy-on-write lets the sampler thread iterate during a tick while other threads add or
     * remove consumers.
     */
    private final Set<IPerfConsumer> consumers = new CopyOnWriteArraySet<>();
    private final SystemMetricsHelper metrics = new SystemMetricsHelper();
    private final FPSMonitorListener fpsMonitor = new FPSMonitorListener();

    /**
     * Written under the sampler lock and read under it when each tick reschedules.
     */
    private long periodMs = MIN_INTERVAL_MS;
    private volatile boolean running = false;
    private HandlerThread thread;
    private Handler handler;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            try {
                tick();
            } catch (Throwable e) {
                LogUtils.e(ApmTag.Q1_APM, "Sampler tick exception: " + e.getMessage());
            }
            // periodMs is read at each reschedule, so a new period applies after the current wait.
            // The chain ends once stopped or empty, or when a restart has given the sampler a new
            // thread (its own tick chain runs there). The lock keeps stop and restart out meanwhile.
            synchronized (PerformanceSampler.this) {
                if (running && !consumers.isEmpty() && handler != null && handler.getLooper() == Looper.myLooper()) {
                    handler.postDelayed(this, periodMs);
                }
            }
        }
    };

    /**
     * Starting happens before the period is recomputed, so the first tick runs at once and the new
     * period applies to the waits after it; adding the same consumer twice changes nothing.
     */
    public synchronized void register(IPerfConsumer consumer) {
        if (consumer == null) return;
        consumers.add(consumer);
        ensureStarted();
        periodMs = computePeriodMs();
    }

    public synchronized void unregister(IPerfConsumer consumer) {
        if (consumer == null) return;
        consumers.remove(consumer);
        if (consumers.isEmpty()) {
            stopLocked();
        } else {
            periodMs = computePeriodMs();
        }
    }

    /**
     * Example: consumers asking 3000 and 500 ms give 500, raised to 1000. A consumer whose
     * getIntervalMs throws is ignored; if none answer, 1000 is used.
     */
    private long computePeriodMs() {
        long min = Long.MAX_VALUE;
        for (IPerfConsumer c : consumers) {
            try {
                int intervalMs = c.getIntervalMs();
                if (intervalMs < min) min = intervalMs;
            } catch (Exception ignored) {
            }
        }
        if (min == Long.MAX_VALUE) min = MIN_INTERVAL_MS;
        return Math.max(min, MIN_INTERVAL_MS);
    }

    private void ensureStarted() {
        if (running) return;
        running = true;

        try {
            fpsMonitor.start();
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM, "Sampler fps start exception: " + e.getMessage());
        }

        // After stop the thread is null, so a restart always gets a new thread and handler.
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("apm-perf-sampler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        // Removing first keeps a single tick chain on this handler.
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);
        LogUtils.i(ApmTag.Q1_APM, "PerformanceSampler started, periodMs=" + periodMs);
    }

    /**
     * Called with the sampler lock held; once running is false and the handler is cleared, a tick
     * already in progress does not reschedule.
     */
    private void stopLocked() {
        running = false;
        try {
            fpsMonitor.stop();
        } catch (Exception ignored) {
        }

        if (handler != null) handler.removeCallbacks(tickRunnable);
        if (thread != null) {
            thread.quit();
            thread = null;
            handler = null;
        }
        LogUtils.i(ApmTag.Q1_APM, "PerformanceSampler stopped");
    }

    private void tick() {
        PerfInfo info = collectSample();
        for (IPerfConsumer c : consumers) {
            try {
                c.onSample(info);
            } catch (Throwable e) {
                LogUtils.e(ApmTag.Q1_APM, "Sampler consumer exception: " + e.getMessage());
            }
        }
    }

    private PerfInfo collectSample() {
        long nowMs = System.currentTimeMillis();
        // Uptime for fps matches the Choreographer frame clock; wall time goes to timestamp_ms.
        long nowUptimeMs = System.nanoTime() / 1_000_000L;

        PerfInfo info = new PerfInfo();
        info.timestamp_ms = nowMs;

        // fps：Choreographer 不可用 → unknown / 可用但本窗口无帧回调 → no_callback
        if (!fpsMonitor.isSourceAvailable()) {
            info.fps = PerfInfo.UNKNOWN;
            info.fps_source = PerfInfo.UNKNOWN;
        } else {
            float fps = fpsMonitor.getFpsForTick(nowUptimeMs);
            // A zero count means no frame arrived in the last second, recorded as no_callback
            // rather than 0.
            if (fps <= 0) {
                info.fps = PerfInfo.UNKNOWN;
                info.fps_source = "no_callback";
            } else {
                // Locale.US keeps the decimal separator a dot, e.g. 59.6, whatever the device
                // locale.
                info.fps = String.format(Locale.US, "%.1f", fps);
                info.fps_source = "choreographer";
            }
        }

        info.app_cpu_percent = metrics.getAppCpuPercent();
        info.system_cpu_percent = metrics.getSystemCpuPercent();
        info.app_memory_gb = metrics.getAppMemoryGb();

        String[] mem = metrics.getSystemMemorySnapshot();
        // A null snapshot leaves the three memory fields at "unknown"; the array order is total,
        // used, percent.
        if (mem != null) {
            info.system_memory_total_gb = mem[0];
            info.system_memory_used_gb = mem[1];
            info.system_memory_used_percent = mem[2];
        }
        info.battery_level = metrics.getBatteryLevel();
        info.battery_state = metrics.getBatteryState();

        // 温控快照
        SystemMetricsHelper.ThermalSnapshot ts = metrics.getThermalSnapshot();
        info.thermal_state = ts.state;
        info.thermal_source = ts.source;
        info.thermal_detail = ts.detail;

        // 网络类型快照
        info.network_type = metrics.getNetworkType();

        return info;
    }
}
