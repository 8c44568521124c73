/*
 * Collects the output of one diagnosis task into a per-task folder: a performance.ndjson file of
 * sample lines, an optional console_log.txt fed by logcat callbacks, and a copy of the newest SDK
 * log file. Samples and console lines are posted to a single HandlerThread, which works through
 * them in the order posted and owns the open streams, counters and aggregates. The expected order
 * is to construct, optionally call startConsoleHook, write samples, then call finalizeFiles once.
 * finalizeFiles closes the files and copies the SDK log on that thread, waits for it, stops the
 * thread and returns a DiagnosisFileStats snapshot.
 */
package com.q1.sdk.apm.perf.file;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.logcat.LogcatInfo;
import com.q1.sdk.apm.logcat.LogcatManager;
import com.q1.sdk.apm.perf.sample.PerfInfo;
import com.q1.sdk.apm.perf.task.DiagnosisTask;
import com.q1.sdk.apm.report.Properties;
import com.q1.sdk.apm.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 性能诊断文件输出。所有写操作在 IO 线程串行执行。
 * - performance.ndjson：单文件累积，触顶后丢弃新样本且 truncated=true
 * - console_log.txt：通过 LogcatManager 回调采集，超过 10MB 时保留尾部 9MB
 * - logger log：任务结束后复制到 taskDir
 * 顶层键为 performance.ndjson 一行 NDJSON：{type,schema_version,platform,seq,timestamp_ms,sample_interval,task_id,fps,fps_source,app_cpu_percent,...,network_type}
 * 是否采集 SDK log / console 由任务的 collectSdkLog / collectConsoleLog 决定。
 */
public class DiagnosisFileWriter {

    /** 单文件累积上限（10MB），触顶截断 */
    private static final long FILE_SIZE_LIMIT = 10 * 1024 * 1024L;

    /** 控制台日志截断时保留尾部 9MB */
    private static final long TRUNCATE_KEEP = 9 * 1024 * 1024L;
    /** console 内存缓冲上限：超过则丢弃该行 */
    private static final long CONSOLE_BUFFER_HARD_LIMIT = 1024 * 1024L;
    private static final long PERF_PENDING_LIMIT = 512 * 1024L;
    /** console 刷盘节流间隔 */
    private static final long CONSOLE_FLUSH_INTERVAL_MS = 2000;
    /** console 连续刷盘失败上限：达到后停止写入 */
    private static final int CONSOLE_FLUSH_MAX_FAILS = 3;

    public static final String PERF_FILE_NAME = "performance.ndjson";
    public static final String CONSOLE_FILE_NAME = "console_log.txt";

    private final DiagnosisTask task;
    private final File taskDir;

    /**
     * Both are set to null by finalizeFiles; the posting methods check ioHandler for null, so
     * samples and console lines sent after finalization are dropped.
     */
    private HandlerThread ioThread;
    private Handler ioHandler;

    /**
     * perfSize counts the bytes this writer has written and is the value compared with
     * FILE_SIZE_LIMIT. perfTruncated becomes true the first time a line is refused and never goes
     * back to false.
     */
    private BufferedOutputStream perfOut;
    private long perfSize;
    private boolean perfTruncated;
    private long perfPending;
    /** perf 文件是否已关闭，关闭后写入直接丢弃 */
    private boolean perfClosed;
    /**
     * Updated only for lines actually written to the file. The -1 start values mean that no sample
     * has yet carried a parseable value.
     */
    private int sampleCount;
    private double aggFpsSum;
    private int aggFpsCount;
    private double aggMaxCpu = -1;
    private double aggMaxMem = -1;

    /**
     * Filled only by copySdkLogFileLocked during finalization; they keep their defaults when the
     * task does not request the SDK log.
     */
    private boolean sdkLogCaptured;
    private String sdkLogFileName;
    private long sdkLogSize;
    /** 未采集到 SDK log 的原因：no_file / dir_not_found / copy_failed，采集成功为 null */
    private String sdkLogReason;

    /**
     * Holds console bytes that have been accepted but not yet written to consoleRaf; a failed
     * flush leaves them here so the next flush writes them again.
     */
    private final ByteArrayOutputStream consoleBuffer = new ByteArrayOutputStream();
    private RandomAccessFile consoleRaf;
    /**
     * consoleSize counts bytes in the file plus the buffer and drops back after truncation.
     * consoleOriginalSize counts every accepted byte and is never reduced.
     */
    private long consoleSize;
    private long consoleOriginalSize;
    private boolean consoleHooked;
    private boolean consoleTruncated;
    /** console 采集异常的原因（只记录第一次），open_failed / hook_failed / write_failed / truncate_failed */
    private String consoleReason;
    /** 上次 console 刷盘时间，用于 2 秒节流 */
    private long consoleLastFlushMs;
    /** console 连续刷盘失败达上限，后续 append 直接丢弃 */
    private boolean consoleBroken;
    /** console 文件是否已关闭，关闭后写入直接丢弃 */
    private boolean consoleClosed;
    /** console 连续刷盘失败计数，达上限后停止写入 */
    private int consoleFlushFailCount;

    /**
     * The folder is created on the caller's thread, but the files are opened by the first task
     * posted to the IO thread. Because a Handler runs posted tasks in order, samples written right
     * after construction wait behind the open step.
     */
    public DiagnosisFileWriter(DiagnosisTask task) {
        this.task = task;
        this.taskDir = new File(getDiagnosisRoot(), buildTaskFileName(task.taskId()));
        //noinspection ResultOfMethodCallIgnored
        taskDir.mkdirs();
        ioThread = new HandlerThread("apm-diag-io-" + task.taskId());
        ioThread.start();
        ioHandler = new Handler(ioThread.getLooper());
        ioHandler.post(new Runnable() {
            @Override
            public void run() {
                openFilesLocked();
            }
        });
    }

    public static File getDiagnosisRoot() {
        // Resolves under the app's internal files directory, so Q1ContextWrapper must already hold
        // a context.
        return new File(Q1ContextWrapper.getContext().getFilesDir(), "apm_diagnosis");
    }

    /** 统一文件夹命名：apm_diagnosis_{taskId}_{uuid} */
    public static String buildTaskFileName(String taskId) {
        // The uuid is read from Properties on each call, so resolveTaskDir finds the same folder
        // only while that parameter is unchanged.
        return "apm_diagnosis_" + taskId + "_" + Properties.getParam("uuid");
    }

    public File getTaskDir() {
        return taskDir;
    }

    public DiagnosisTask getTask() {
        return task;
    }

    private void openFilesLocked() {
        try {
            // A plain FileOutputStream starts performance.ndjson empty. If it fails, perfOut stays
            // null and appendPerfLocked drops every sample.
            perfOut = new BufferedOutputStream(new FileOutputStream(new File(taskDir, PERF_FILE_NAME)));
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_UPLOAD, "DiagnosisWriter open perf failed: " + e.getMessage());
        }
        // A console open failure only records a reason; consoleRaf stays null, so every console
        // line is ignored and buildStats reports the console as not captured.
        if (task.collectConsoleLog()) {
            try {
                RandomAccessFile raf = new RandomAccessFile(new File(taskDir, CONSOLE_FILE_NAME), "rw");
                consoleRaf = raf;
                // 追加写：定位到已有内容末尾
                raf.seek(raf.length());
            } catch (Exception e) {
                consoleReason = "open_failed:" + e.getMessage();
            }
        }
    }

    /**
     * 启动 logcat hook。仅当 task.collectConsoleLog() 为 true 时生效。
     */
    public void startConsoleHook() {
        // Replaces whatever callback LogcatManager had. The new one still feeds logBuffer, then
        // posts each line to the IO thread.
        if (!task.collectConsoleLog()) {
            return;
        }
        try {
            LogcatManager.setCallback(new LogcatManager.Callback() {
                @Override
                public void onReceiveLog(LogcatInfo info) {
                    if (info == null) {
                        return;
                    }
                    LogcatManager.logBuffer.put(info.toString());
                    postAppendConsole(info.toString());
                }
            });
            // Set only when setCallback returns normally; buildStats needs this flag for
            // consoleCaptured to be true.
            consoleHooked = true;
        } catch (Throwable e) {
            consoleHooked = false;
            if (TextUtils.isEmpty(consoleReason)) {
                consoleReason = "hook_failed:" + e.getMessage();
            }
        }
    }

    /**
     * 停止 logcat hook：换回只写 logBuffer 的回调，不再写 console 文件。
     * 由 DiagnosisFileWriter.finalizeFiles 调用。
     */
    public void stopConsoleHook() {
        // finalizeFiles calls this before posting the close step, so the only console lines still
        // queued are those posted before it. Those run first, and anything later finds
        // consoleClosed set.
        if (!task.collectConsoleLog()) {
            return;
        }
        try {
            LogcatManager.setCallback(new LogcatManager.Callback() {
                @Override
                public void onReceiveLog(LogcatInfo info) {
                    if (info != null) {
                        LogcatManager.logBuffer.put(info.toString());
                    }
                }
            });
        } catch (Throwable e) {
            // 失败时保持原回调，不影响 finalize 流程
        }
    }

    private void postAppendConsole(final String line) {
        // The field is read once into a local so the null check and the post use the same handler.
        // Posting to a looper that has already quit returns false and the line is lost.
        Handler handler = ioHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                appendConsoleLocked(line);
            }
        });
    }

    private void appendConsoleLocked(String line) {
        // Lines are dropped once the file is closed, after repeated flush failures, or when the
        // console file never opened.
        if (consoleClosed || consoleBroken || consoleRaf == null || line == null) {
            return;
        }
        try {
            byte[] bytes = line.getBytes();
            // The check counts buffered bytes as well. Example: consoleSize 10,485,700 plus a
            // 200-byte line gives 10,485,900, which is above the 10,485,760 limit, so the file is
            // cut to its last 9,437,184 bytes before the line is added.
            if (consoleSize + bytes.length > FILE_SIZE_LIMIT) {
                flushConsoleBufferLocked();
                truncateConsoleKeepTailLocked();
            }
            // The buffer only grows this large while flushes keep failing; past 1MB, new lines are
            // discarded rather than buffered.
            if (consoleBuffer.size() + bytes.length > CONSOLE_BUFFER_HARD_LIMIT) {
                return;
            }
            consoleBuffer.write(bytes);
            consoleSize += bytes.length;
            consoleOriginalSize += bytes.length;
            // 缓冲达 512KB 或距上次刷盘超过 2s 时刷盘
            if (consoleBuffer.size() >= 512 * 1024
                    || System.currentTimeMillis() - consoleLastFlushMs >= CONSOLE_FLUSH_INTERVAL_MS) {
                flushConsoleBufferLocked();
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(consoleReason)) {
                consoleReason = "write_failed:" + e.getMessage();
            }
        }
    }

    private void flushConsoleBufferLocked() {
        if (consoleBuffer.size() == 0 || consoleRaf == null) {
            return;
        }
        try {
            // Writes at the current file pointer, which openFilesLocked and the truncation step
            // leave at the end of the file.
            consoleRaf.write(consoleBuffer.toByteArray());
            consoleBuffer.reset();
            consoleLastFlushMs = System.currentTimeMillis();
            consoleFlushFailCount = 0;
        } catch (Exception e) {
            if (TextUtils.isEmpty(consoleReason)) {
                consoleReason = "write_failed:" + e.getMessage();
            }
            // The count is reset after each successful flush, so only three failures in a row mark
            // the console as broken.
            if (++consoleFlushFailCount >= CONSOLE_FLUSH_MAX_FAILS) {
                consoleBroken = true;
            }
        }
    }

    private void truncateConsoleKeepTailLocked() {
        try {
            flushConsoleBufferLocked();
            // Reads the real file length after flushing, so a file at or under 9MB is left as it
            // is and consoleSize keeps its value.
            long size = consoleRaf.length();
            if (size > TRUNCATE_KEEP) {
                byte[] tail = new byte[(int) TRUNCATE_KEEP];
                consoleRaf.seek(size - TRUNCATE_KEEP);
                int read = 0;
                // RandomAccessFile.read may return fewer bytes than asked, so the loop keeps
                // reading until the tail is full or the end is reached.
                while (read < tail.length) {
                    int n = consoleRaf.read(tail, read, tail.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                // Moves the tail to the start and cuts the file to its length. The file pointer
                // ends at the new end, so later flushes keep appending.
                consoleRaf.seek(0);
                consoleRaf.write(tail, 0, read);
                consoleRaf.setLength(read);
                consoleSize = read;
                consoleTruncated = true;
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(consoleReason)) {
                consoleReason = "truncate_failed:" + e.getMessage();
            }
        }
    }

    /** 写入一条 performance.ndjson 样本行（NDJSON） */
    public void writePerfSample(final int seq, final PerfInfo sample) {
        // The sample object is read when the posted task runs on the IO thread, not when this
        // method is called.
        Handler handler = ioHandler;
        if (handler == null || sample == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                appendPerfLocked(buildPerfLine(seq, sample), sample);
            }
        });
    }

    private void appendPerfLocked(String line, PerfInfo sample) {
        if (perfClosed || perfOut == null || line == null) {
            return;
        }
        try {
            byte[] bytes = (line + "\n").getBytes();
            // Unlike the console file, this file is never cut back. A line that would pass 10MB is
            // dropped, but a later, shorter line that still fits is written.
            if (perfSize + bytes.length > FILE_SIZE_LIMIT) {
                perfTruncated = true;
                return;
            }
            perfOut.write(bytes);
            // Flushing after each line keeps the file on disk current, so its length matches
            // perfSize between samples.
            perfOut.flush();
            perfSize += bytes.length;
            perfPending = 0;
            sampleCount++;
            accumulateAggregates(sample);
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_UPLOAD, "DiagnosisWriter append perf failed: " + e.getMessage());
        }
    }

    private void accumulateAggregates(PerfInfo sample) {
        // Consumers can get the mean fps as aggFpsSum / aggFpsCount. Example: fps values "58",
        // "unknown" and "60" give a sum of 118 and a count of 2.
        double fps = parseMetricDouble(sample.fps);
        if (!Double.isNaN(fps)) {
            aggFpsSum += fps;
            aggFpsCount++;
        }
        double cpu = parseMetricDouble(sample.app_cpu_percent);
        if (!Double.isNaN(cpu) && cpu > aggMaxCpu) {
            aggMaxCpu = cpu;
        }
        double mem = parseMetricDouble(sample.app_memory_gb);
        if (!Double.isNaN(mem) && mem > aggMaxMem) {
            aggMaxMem = mem;
        }
    }

    private static double parseMetricDouble(String v) {
        // Returns NaN for empty input, "unknown" or unparseable text. The text "NaN" also parses
        // to NaN, so every such value is skipped by accumulateAggregates.
        if (TextUtils.isEmpty(v) || "unknown".equals(v)) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** 拼 perf 一行 NDJSON：数值字段输出数字，"unknown" / 空输出字符串 */
    private String buildPerfLine(int seq, PerfInfo sample) {
        try {
            // On any exception the method returns an empty string. With org.json, putting a null
            // value removes the key, so null plain fields are left out of the line.
            JSONObject obj = new JSONObject();
            obj.put("type", "perf_sample");
            obj.put("schema_version", "1.0");
            obj.put("platform", "android");
            obj.put("seq", seq);
            obj.put("timestamp_ms", sample.timestamp_ms);
            obj.put("sample_interval", task.sampleInterval);
            obj.put("task_id", task.taskId());
            putMetric(obj, "fps", sample.fps);
            obj.put("fps_source", sample.fps_source);
            putMetric(obj, "app_cpu_percent", sample.app_cpu_percent);
            putMetric(obj, "system_cpu_percent", sample.system_cpu_percent);
            putMetric(obj, "app_memory_gb", sample.app_memory_gb);
            putMetric(obj, "system_memory_used_gb", sample.system_memory_used_gb);
            putMetric(obj, "system_memory_total_gb", sample.system_memory_total_gb);
            putMetric(obj, "system_memory_used_percent", sample.system_memory_used_percent);
            obj.put("battery_level", sample.battery_level);
            obj.put("battery_state", sample.battery_state);
            obj.put("thermal_state", sample.thermal_state);
            // thermal_source and thermal_detail are written only when they hold a real value;
            // empty or "unknown" leaves the key out.
            if (!TextUtils.isEmpty(sample.thermal_source) && !"unknown".equals(sample.thermal_source)) {
                obj.put("thermal_source", sample.thermal_source);
            }
            if (!TextUtils.isEmpty(sample.thermal_detail) && !"unknown".equals(sample.thermal_detail)) {
                obj.put("thermal_detail", sample.thermal_detail);
            }
            obj.put("network_type", sample.network_type);
            return obj.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static void putMetric(JSONObject obj, String key, String val) throws Exception {
        // For example, "12.5" becomes the number 12.5, "n/a" stays a string, and empty becomes
        // "unknown". A value parsing to NaN or Infinity, which JSONObject.put refuses as a number,
        // stays a string too.
        if (TextUtils.isEmpty(val) || "unknown".equals(val)) {
            obj.put(key, "unknown");
            return;
        }
        try {
            obj.put(key, Double.parseDouble(val));
        } catch (NumberFormatException | JSONException e) {
            obj.put(key, val);
        }
    }

    /** 任务结束后复制 logger log 目录中的最新文件到 taskDir */
    private void copySdkLogFileLocked() {
        // Runs on the IO thread after closeAllLocked, when the task requests the SDK log.
        if (!task.collectSdkLog()) {
            return;
        }
        DiagnosisFileStats.SdkLogCopyResult copyResult = copyLatestSdkLogFile(taskDir);
        sdkLogCaptured = copyResult.captured;
        sdkLogFileName = copyResult.fileName;
        sdkLogSize = copyResult.size;
        sdkLogReason = copyResult.reason;
    }

    /**
     * 从 LogUtils.getDirPath() + "/log/data" 复制最新文件到 destDir。
     */
    public static DiagnosisFileStats.SdkLogCopyResult copyLatestSdkLogFile(File destDir) {
        DiagnosisFileStats.SdkLogCopyResult result = new DiagnosisFileStats.SdkLogCopyResult();
        try {
            String logDirPath = LogUtils.getDirPath() + "/log/data";
            File logDir = new File(logDirPath);
            // listFiles returns null both for a missing folder and for a folder it cannot list;
            // the exists check tells these apart as dir_not_found and no_file.
            File[] list = logDir.listFiles();
            if (list == null || list.length == 0) {
                result.reason = logDir.exists() ? "no_file" : "dir_not_found";
                return result;
            }
            File latest = null;
            // Subfolders are skipped. A folder with no regular files gives no_file, and on equal
            // modification times the first file listed is kept.
            for (File f : list) {
                if (!f.isFile()) {
                    continue;
                }
                if (latest == null || f.lastModified() > latest.lastModified()) {
                    latest = f;
                }
            }
            if (latest == null) {
                result.reason = "no_file";
                return result;
            }
            File dst = new File(destDir, latest.getName());
            // The listener returning true lets the copy replace a file of the same name already in
            // destDir.
            boolean ok = FileUtils.copyFile(latest, dst, new FileUtils.OnReplaceListener() {
                @Override
                public boolean onReplace() {
                    return true;
                }
            });
            if (ok) {
                result.captured = true;
                result.fileName = latest.getName();
                result.size = dst.length();
            } else {
                result.reason = "copy_failed";
            }
        } catch (Exception e) {
            // Any exception while finding or copying the file is reported as copy_failed followed
            // by the exception message.
            result.reason = "copy_failed:" + e.getMessage();
        }
        return result;
    }

    /** 结束：关闭文件、复制 sdk log、释放 IO 线程、返回统计信息 */
    public DiagnosisFileStats finalizeFiles() {
        // Unhooking first stops new console lines from being posted. The close and copy task is
        // queued behind earlier samples and lines, so those are written before the files close.
        stopConsoleHook();
        final CountDownLatch latch = new CountDownLatch(1);
        if (ioHandler != null) {
            ioHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeAllLocked();
                    copySdkLogFileLocked();
                    latch.countDown();
                }
            });
        } else {
            // Runs on the caller's thread when ioHandler is already null, which happens when
            // finalizeFiles has already been called once.
            closeAllLocked();
            copySdkLogFileLocked();
            latch.countDown();
        }
        try {
            // Waits at most 30 seconds; after a timeout or interrupt it moves on anyway. Quitting
            // the looper then discards any tasks not yet run, including a close step that has not
            // started.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignore) {
        }
        if (ioThread != null) {
            ioThread.quit();
            ioThread = null;
        }
        ioHandler = null;
        return buildStats();
    }

    private void closeAllLocked() {
        // The closed flags are set before closing, so append tasks that run after this are dropped
        // instead of touching closed streams.
        perfClosed = true;
        if (perfOut != null) {
            try {
                perfOut.flush();
                perfOut.close();
            } catch (Exception ignore) {
            }
            perfOut = null;
        }
        consoleClosed = true;
        if (consoleRaf != null) {
            try {
                // Buffered console bytes are written out before the file is closed, so they are
                // not lost.
                flushConsoleBufferLocked();
                consoleRaf.close();
            } catch (Exception ignore) {
            }
            consoleRaf = null;
        }
    }

    private DiagnosisFileStats buildStats() {
        DiagnosisFileStats stats = new DiagnosisFileStats();
        stats.sampleCount = sampleCount;
        // Sizes are read from the files on disk, not from the counters. Because the perf file is
        // flushed after every line, its length matches perfSize once closed.
        stats.performanceSize = new File(taskDir, PERF_FILE_NAME).length();
        stats.performanceTruncated = perfTruncated;
        stats.hasAggregates = true;
        stats.aggFpsSum = aggFpsSum;
        stats.aggFpsCount = aggFpsCount;
        stats.aggMaxCpu = aggMaxCpu;
        stats.aggMaxMem = aggMaxMem;
        stats.sdkLogRequested = task.collectSdkLog();
        stats.sdkLogCaptured = sdkLogCaptured;
        stats.sdkLogFileName = sdkLogFileName;
        stats.sdkLogSize = sdkLogSize;
        stats.sdkLogReason = sdkLogReason;
        stats.consoleRequested = task.collectConsoleLog();
        File consoleFile = new File(taskDir, CONSOLE_FILE_NAME);
        // Any recorded reason, whether open, hook, write or truncate failure, marks the console as
        // not captured. When the task does not request the console, consoleHooked stays false, so
        // it is not captured either.
        stats.consoleCaptured = consoleHooked && TextUtils.isEmpty(consoleReason);
        stats.consoleOriginalSize = consoleOriginalSize;
        stats.consoleSize = consoleFile.length();
        stats.consoleTruncated = consoleTruncated;
        stats.consoleReason = consoleReason;
        return stats;
    }

    /** folderPath 非空时返回该目录，否则返回 apm_diagnosis_{taskId}_{uuid} 目录 */
    public static File resolveTaskDir(String folderPath, String taskId) {
        // Without a folderPath, this builds the same path as the constructor, as long as the uuid
        // parameter has not changed.
        if (!TextUtils.isEmpty(folderPath)) {
            return new File(folderPath);
        }
        return new File(getDiagnosisRoot(), buildTaskFileName(taskId));
    }
}
