/*
 * Detects main-thread stalls from a stream of frame timestamps in nanoseconds. Each addElement
 * call queues two tasks on a single-thread executor, which store the timestamp and then run the
 * check, so check state is only touched by that thread. The check re-arms a delayed main-thread
 * stack dump on the "log" handler thread and queues recent timestamps. When a long gap makes the
 * queued span exceed the configured period, it builds a BlockInfo, publishes it as message 48,
 * clears state and stops checking for ten seconds.
 */
package com.q1.sdk.apm.block;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.utils.AppInfo;
import com.q1.sdk.apm.utils.DeviceInfo;
import com.q1.sdk.apm.utils.LifeCyclerCallback;
import com.q1.sdk.apm.utils.LimitedSizeQueue;
import com.q1.sdk.apm.utils.TimeSync;
import com.q1.sdk.apm.utils.TimeUtils;
import com.q1.sdk.apm.utils.cpu.CpuHelper;
import com.q1.sdk.apm.utils.cpu.CpuInfo;
import com.q1.sdk.apm.utils.memory.MemoryInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockChecker {
    /**
     * Runs dumpRunnable and the cool-down reset; it is started before BlockCheckRunnable is built,
     * because that builds a Handler from its looper.
     */
    private HandlerThread mDumpLogThread = new HandlerThread("log");
    private BlockCheckRunnable mBlockCheckRunnable;
    //存储堆栈的队列
    private LimitedSizeQueue<String> stackTraces;
    private ExecutorService singleThreadExecutor;
    //冷却标志，避免频繁dump
    private volatile boolean cooling = false;

    /**
     * Removed and re-posted on every checked frame, so it only fires when no frame arrives within
     * littleBlockTime, capturing the stack of the stalled main thread.
     */
    private Runnable dumpRunnable = new Runnable() {
        @Override
        public void run() {
            String stackTrace = stackTrace();
            addStackTraceInfo(stackTrace);
        }
    };

    /**
     * Read once per instance, before the constructor body runs, so later setFrameCount calls only
     * affect checkers created afterwards.
     */
    private int dequeLength = BlockCheckConfig.getFrameCount();

    public BlockChecker() {
        //启动DumpLog线程
        mDumpLogThread.start();
        //初始化频率检查Runnable
        mBlockCheckRunnable = new BlockCheckRunnable();
        //存储堆栈的队列
        stackTraces = new LimitedSizeQueue<>(4);
        //单线程执行器
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 添加一个元素
     */
    public void addElement(long element) {
        if (cooling) {
            return;
        }
        // Both tasks run in this order on one thread, so the check sees the timestamp just stored.
        singleThreadExecutor.execute(new AddElementRunnable(element));
        singleThreadExecutor.execute(mBlockCheckRunnable);
    }

    private void addStackTraceInfo(String stackTrace) {
        synchronized (stackTraces) {
            String temp = "--stack_trace_collect_time:" + TimeSync.currentTimeMillis();
            stackTraces.add(stackTrace);
        }

    }

    private void clearStackTraceInfo() {
        synchronized (stackTraces) {
            stackTraces.clear();
        }
    }

    public String stackTrace() {
        StringBuilder traceBuilder = new StringBuilder();
        // One stack frame per line, each ending in \r\n; called from the dump thread and from the
        // executor thread.
        StackTraceElement[] stackTraceElements = Looper.getMainLooper().getThread().getStackTrace();
        for (StackTraceElement trace : stackTraceElements) {
            traceBuilder.append(trace.toString() + "\r\n");
        }
        return traceBuilder.toString();
    }

    public void stop() {
        // quitSafely still runs messages already due but drops delayed ones such as a pending dump
        // or cool-down reset; shutdown still runs frame checks already queued.
        mDumpLogThread.quitSafely();
        singleThreadExecutor.shutdown();
    }

    private class AddElementRunnable implements Runnable {
        private final long mElement;

        public AddElementRunnable(long element) {
            mElement = element;
        }

        @Override
        public void run() {
            mBlockCheckRunnable.setElement(mElement);
        }
    }

    private class BlockCheckRunnable implements Runnable {
        private long element;
        private BlockCheckQueen mQueue;
        private Handler mHandler;
        /**
         * 0 means there is no previous frame, so the first frame after a reset gets no measured
         * cost.
         */
        private long lastFrameTimeNanos;

        Runnable coolingTime = new Runnable() {
            @Override
            public void run() {
                cooling = false;
            }
        };

        public void setElement(long element) {
            this.element = element;
        }

        public BlockCheckRunnable() {
            mQueue = new BlockCheckQueen(dequeLength);
            mHandler = new Handler(mDumpLogThread.getLooper());
        }

        @Override
        public void run() {
            if (cooling) {
                return;
            }
            // Background frames would show long gaps, so state is cleared instead of checked.
            if (LifeCyclerCallback.AppInBackground) {
                resetCheckData();
                return;
            }
            mHandler.removeCallbacks(dumpRunnable);
            mHandler.postDelayed(dumpRunnable, BlockCheckConfig.littleBlockTime);
            mQueue.add(element);
            long frameCosts = 0;
            if (lastFrameTimeNanos != 0) {
                // Example: timestamps 1,000,000,000 and 1,400,000,000 ns give 400 ms, which meets
                // the default 300 ms littleBlockTime.
                frameCosts = TimeUnit.MILLISECONDS.convert(element - lastFrameTimeNanos, TimeUnit.NANOSECONDS);
            }
            lastFrameTimeNanos = element;
            //掉帧判断
            if (frameCosts >= BlockCheckConfig.littleBlockTime) {
                //计算队列中最早一帧到当前帧的耗时
                long frame_cost = TimeUnit.MILLISECONDS.convert(element - mQueue.getOldest(), TimeUnit.NANOSECONDS);
                // Example with defaults: if the timestamp getOldest returns is 2,100 ms before the
                // current one and the queue holds at least two entries, 2100 > 2000 triggers a
                // report.
                if (mQueue.size() > 1 && frame_cost > BlockCheckConfig.period) {
                    handleBlock(false, frame_cost);
                }
            }
        }

        /**
         * Writes each queued timestamp, followed from the second on by its gap to the previous one
         * in milliseconds in brackets, logs the text to block_log and returns it for frame_data.
         */
        private String printQueueData() {
            Iterator<Long> iterator = mQueue.iterator();

            StringBuilder sBuilder = new StringBuilder();
            long last = 0;
            while (iterator.hasNext()) {
                long now = iterator.next();
                sBuilder.append(now);
                if (last != 0) {
                    long frame_cost = TimeUnit.MILLISECONDS.convert(now - last, TimeUnit.NANOSECONDS);
                    sBuilder.append(",[").append(frame_cost).append("]");
                }
                last = now;
            }
            //发现卡顿事件 存放在 block_log log目录下面
            LogUtils.write2File("block_log", "发现卡顿事件", sBuilder.toString());
            return sBuilder.toString();
        }

        private void resetCheckData() {
            lastFrameTimeNanos = 0;
            mQueue.clear();
            synchronized (stackTraces) {
                stackTraces.clear();
            }
        }

        private void handleBlock(boolean clearData, long frame_cost) {
            // Stalls over 15,000 ms are discarded with state reset and no cool-down, so checking
            // resumes at once.
            if (frame_cost > 1000 * 15) {//超过15秒的卡顿不上报
                resetCheckData();
                return;
            }
            BlockInfo blockInfo = new BlockInfo();
            // Adds the stack at report time to any captured by the delayed dump, so at least one
            // is present.
            String stackTrace = BlockChecker.this.stackTrace();
            addStackTraceInfo(stackTrace);

            // Must run before resetCheckData below, which clears the stacks it reads.
            JSONObject jsonObject = reportInfo();
            blockInfo.stackTraceInfo = jsonObject.toString();
            blockInfo.frame_count = BlockCheckConfig.getFrameCount();
            blockInfo.period = BlockCheckConfig.period;
            blockInfo.frame_cost = frame_cost;

            blockInfo.osVersion = Build.VERSION.RELEASE;
            blockInfo.blockTime = TimeUtils.getDateTime(TimeSync.currentTimeMillis());
            blockInfo.apm_version = "1.18.0.2608";
            blockInfo.frame_data = printQueueData();
            blockInfo.mem_free = MemoryInfo.getAvailMemory(Q1ContextWrapper.getContext());
            blockInfo.cpu_free = CpuHelper.getCpuFree(Q1ContextWrapper.getContext());
            blockInfo.cpu_arc = CpuInfo.getCpuArchitecture();
            MsgPublisher.get().blockMsgBus().publishMsg(new Message(48, blockInfo));
            // Until coolingTime runs ten seconds later on the dump thread, addElement and run both
            // return early.
            resetCheckData();
            cooling = true;
            mHandler.postDelayed(coolingTime, 10 * 1000);
        }

        /**
         * Builds a text report with device and memory headers, keeping only the first copy of each
         * repeated stack.
         */
        private String allStackTrace() {
            StringBuilder builder = new StringBuilder();
            HashMap<String, Integer> map = new HashMap<>();
            synchronized (stackTraces) {
                builder.append("发生卡顿：\r\n");
                builder.append(DeviceInfo.HEAD_INFO);
                builder.append(AppInfo.memoryInfo());
                builder.append("主线程堆栈:\r\n");
                for (String stackTrace : stackTraces) {
                    if (map.containsKey(stackTrace)) {
                        continue;
                    }
                    builder.append(stackTrace);
                    builder.append("\r\n");
                    map.put(stackTrace, 1);
                }
            }
            return builder.toString();
        }

        /**
         * Returns {error:{stack_trace}, system:{memory}}, where stack_trace joins the distinct
         * non-empty stacks with no separator; on a JSONException the trace is printed and what was
         * put so far is returned.
         */
        private JSONObject reportInfo() {
            StringBuilder builder = new StringBuilder();
            HashMap<String, Integer> map = new HashMap<>();
            if (stackTraces != null && stackTraces.size() > 0) {
                synchronized (stackTraces) {
                    for (String stacktrace : stackTraces) {
                        if (stacktrace.length() == 0 || map.containsKey(stacktrace)) continue;
                        builder.append(stacktrace);
                        map.put(stacktrace, 1);
                    }
                }
            }
            JSONObject jsonObject = new JSONObject();
            JSONObject error_sub_obj = new JSONObject();

            JSONObject system_sub_obj = new JSONObject();
            try {
                error_sub_obj.put("stack_trace", builder);
                JSONObject memory_obj = AppInfo.memoryInfoJson();
                system_sub_obj.put("memory", memory_obj);
                jsonObject.put("error", error_sub_obj);
                jsonObject.put("system", system_sub_obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Shared static thresholds, in milliseconds apart from frameCount, with defaults of 10 frames,
     * 2000 ms and 300 ms; the setters clamp frameCount to at least 1, littleBlockTime to at least
     * 150 and period to between 2000 and 5000.
     */
    public static class BlockCheckConfig {
        private static int frameCount = 10;
        private static long period = 2000l;
        private static long littleBlockTime = 300l;

        public static void setFrameCount(int size) {
            size = size < 1 ? 1 : size;
            frameCount = size;
        }

        public static int getFrameCount() {
            return frameCount;
        }

        public static void setSmallBlockThreshold(long threshold) {
            if (threshold < 150) {
                littleBlockTime = 150l;
            } else {
                littleBlockTime = threshold;
            }
        }

        public static void setPeriod(long p) {
            if (p > 5000) {
                // Example: 8000 becomes 5000, 1000 becomes 2000 and 3000 stays.
                period = 5000;
            } else if (p < 2000) {
                period = 2000;
            } else {
                period = p;
            }
        }

        @Override
        public String toString() {
            return "BlockCheckConfig{" +
                    "period=" + period +
                    ", times=" + frameCount +
                    '}';
        }
    }
}
