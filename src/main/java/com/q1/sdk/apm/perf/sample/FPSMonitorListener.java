/*
 * Counts Choreographer frames on the main thread by storing each frame time, in milliseconds, in a
 * fixed ring buffer under a lock. The frame callback re-posts itself after every frame until stop
 * clears the registered flag. getFpsForTick counts the stored frames in the one-second window
 * before a tick time. start and stop can be called from any thread; registration and removal are
 * posted to the main looper.
 */
package com.q1.sdk.apm.perf.sample;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;

/**
 * Choreographer 帧计数器
 * <p>
 * 窗口内未收到 {@link Choreographer.FrameCallback#doFrame} 回调时，
 * {@link #getFpsForTick(long)} 返回 0。
 */
public class FPSMonitorListener {

    private static final long WINDOW_MS = 1000L;
    /**
     * Frames older than 2.5 s before the newest time seen are discarded, which keeps more than the
     * one-second window counted.
     */
    private static final long KEEP_MS = WINDOW_MS + 1500L;
    /**
     * When more than 512 frames are kept, the oldest is overwritten.
     */
    private static final int RING_CAPACITY = 512;

    private final Object lock = new Object();

    private final long[] frameTimesMs = new long[RING_CAPACITY];
    private int ringStart = 0;
    private int ringCount = 0;

    private volatile boolean sourceAvailable = false;
    private volatile boolean started = false;
    /**
     * Guarded by lock; the frame callback checks it so a frame delivered after stop adds nothing.
     */
    private boolean registered = false;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // Frame time is on the System.nanoTime clock, so callers of getFpsForTick must pass
            // that clock in milliseconds.
            long ms = frameTimeNanos / 1_000_000L;
            synchronized (lock) {
                if (!registered) return; // stop 之后忽略残留回调
                addFrameLocked(ms);
                trimLocked(ms);
            }
            try {
                // Frame callbacks fire once per post, so the callback re-posts itself to receive
                // the next frame.
                Choreographer.getInstance().postFrameCallback(this);
            } catch (Exception e) {
                sourceAvailable = false;
            }
        }
    };

    public void start() {
        if (started) return;
        started = true;
        try {
            // Choreographer.getInstance belongs to the calling thread's looper, so registering
            // from the main thread makes it count UI frames.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        registerOnMainThread();
                    }
                });
            } else {
                registerOnMainThread();
            }
        } catch (Exception e) {
            sourceAvailable = false;
            LogUtils.e(ApmTag.Q1_APM, "FPSMonitor start exception: " + e.getMessage());
        }
    }

    private void registerOnMainThread() {
        try {
            synchronized (lock) {
                ringStart = 0;
                ringCount = 0;
                registered = true;
            }
            Choreographer.getInstance().postFrameCallback(frameCallback);
            // Set only after the post succeeds; a start from a background thread leaves it false
            // until the main thread runs this, so early ticks read 0.
            sourceAvailable = true;
        } catch (Exception e) {
            sourceAvailable = false;
            LogUtils.e(ApmTag.Q1_APM, "FPSMonitor register exception: " + e.getMessage());
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        try {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        unregisterOnMainThread();
                    }
                });
            } else {
                unregisterOnMainThread();
            }
        } catch (Exception ignored) {
        }
    }

    private void unregisterOnMainThread() {
        try {
            // The finally block resets the ring and clears registered even if removal throws.
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        } finally {
            synchronized (lock) {
                registered = false;
                ringStart = 0;
                ringCount = 0;
            }
        }
    }

    /**
     * Trims first, then counts frame times t with tick − 1000 ≤ t < tick; the count over one
     * second is the fps. Example: frames every 16 ms across the window give about 62.
     */
    public float getFpsForTick(long tickTimeMs) {
        if (!sourceAvailable) return 0f;
        synchronized (lock) {
            trimLocked(tickTimeMs);
            long windowStart = tickTimeMs - WINDOW_MS;
            int count = 0;
            for (int i = 0; i < ringCount; i++) {
                long t = frameTimesMs[(ringStart + i) % RING_CAPACITY];
                if (t >= windowStart && t < tickTimeMs) count++;
            }
            return count;
        }
    }

    public boolean isSourceAvailable() {
        return sourceAvailable;
    }

    private void addFrameLocked(long ms) {
        // When full, drops the oldest frame to make room.
        if (ringCount == RING_CAPACITY) {
            ringStart = (ringStart + 1) % RING_CAPACITY;
            ringCount--;
        }
        frameTimesMs[(ringStart + ringCount) % RING_CAPACITY] = ms;
        ringCount++;
    }

    private void trimLocked(long nowMs) {
        long minKeep = nowMs - KEEP_MS;
        // Frames are appended in time order, so trimming stops at the first frame new enough to
        // keep.
        while (ringCount > 0 && frameTimesMs[ringStart] < minKeep) {
            ringStart = (ringStart + 1) % RING_CAPACITY;
            ringCount--;
        }
    }
}
