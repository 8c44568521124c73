/*
 * Starts at most one daemon thread that runs logcat filtered to this process's pid. It passes each
 * output line, wrapped in LogcatInfo, to whichever callback is set at that moment. The callback
 * may be set or replaced before or after start, and lines read while none is set are dropped.
 * readLoop does not feed logBuffer; the buffer holds only what callers put into it.
 */
package com.q1.sdk.apm.logcat;

import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.utils.LimitedSizeQueue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 读取本进程的 logcat（后台线程跑 logcat -v threadtime --pid），每行交给当前回调；
 * logBuffer 保留最近的行。
 */
public class LogcatManager {

    public interface Callback {
        void onReceiveLog(LogcatInfo logcatInfo);
    }

    /** 最近的 logcat 行。 */
    public static class LogBuffer {
        private final LimitedSizeQueue<String> lines;

        LogBuffer(int capacity) {
            lines = new LimitedSizeQueue<>(capacity);
        }

        public void put(String line) {
            // Locking on the queue itself serialises concurrent puts.
            synchronized (lines) {
                lines.add(line);
            }
        }
    }

    public static final LogBuffer logBuffer = new LogBuffer(500);
    /**
     * volatile so the reader thread sees a callback set from another thread.
     */
    private static volatile Callback callback;
    private static Thread reader;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public static synchronized void start() {
        // reader is never reset, so a second start does nothing even after the loop has ended.
        if (reader != null) {
            return;
        }
        reader = new Thread(LogcatManager::readLoop, "apm-logcat");
        reader.setDaemon(true);
        reader.start();
    }

    private static void readLoop() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime", "--pid=" + android.os.Process.myPid()});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // readLine blocks until logcat prints. The loop ends only when the stream closes or
            // reading throws.
            while ((line = in.readLine()) != null) {
                // Read once into a local so a concurrent setCallback(null) cannot clear it between
                // the check and the call.
                Callback cb = callback;
                if (cb != null) {
                    cb.onReceiveLog(new LogcatInfo(line));
                }
            }
        } catch (Exception e) {
            LogUtils.w(ApmTag.Q1_APM, "logcat unavailable: " + e.getMessage());
        } finally {
            // Destroying the child stops the logcat process once the stream ends or reading fails.
            if (process != null) {
                process.destroy();
            }
        }
    }
}
