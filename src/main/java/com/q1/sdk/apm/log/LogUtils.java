/*
 * Writes each log line to logcat at once and queues a copy on one daemon writer thread. That
 * thread appends the copy to a per-day text file under the APM directory. The directory is looked
 * up through the shared context each time a path is built, so nothing is written to disk before a
 * context exists. write2File instead writes a separate timestamped file synchronously on the
 * caller's thread. Both paths go through the synchronized append, so the writer thread and a
 * caller never write at the same time.
 */
package com.q1.sdk.apm.log;

import android.content.Context;
import android.util.Log;

import com.q1.common.Q1ContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * APM 日志：输出到 logcat，并按天追加到 {dir}/log/data/log_yyyy-MM-dd.txt（日志回捞上传的就是这些文件）。
 */
public class LogUtils {

    /**
     * A single thread keeps queued lines in call order. Because it is a daemon it does not keep
     * the process alive, so lines still queued at exit are lost.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "apm-log-writer");
        t.setDaemon(true);
        return t;
    });

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        toFile("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        toFile("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        toFile("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toFile("E", tag, msg);
    }

    /**
     * APM 文件根目录：外部私有目录（没有时用内部 files）下的 q1apm；无 context 时为 ""。
     */
    public static String getDirPath() {
        Context ctx = Q1ContextWrapper.getContext();
        if (ctx == null) {
            return "";
        }
        File base = ctx.getExternalFilesDir(null);
        if (base == null) {
            base = ctx.getFilesDir();
        }
        return new File(base, "q1apm").getAbsolutePath();
    }

    /**
     * 同步写一份独立文件到 {dir}/data/{subDir}/（崩溃时进程随后就结束，所以不走写线程）。
     */
    public static void write2File(String subDir, String title, String content) {
        if (Q1ContextWrapper.getContext() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        File dir = new File(getDirPath() + "/data/" + subDir);
        // The file name carries the time to the millisecond, so two calls with the same subDir in
        // the same millisecond append to one file.
        File file = new File(dir, format("yyyy-MM-dd_HH-mm-ss-SSS", now) + ".txt");
        append(file, format("yyyy-MM-dd HH:mm:ss.SSS", now) + " " + title + "\r\n" + content + "\r\n");
    }

    private static void toFile(final String level, final String tag, final String msg) {
        if (Q1ContextWrapper.getContext() == null) {
            return;
        }
        // The time is taken on the calling thread, so both the stamp and the day file reflect when
        // the line was logged, not when the writer ran. A line logged just before midnight still
        // goes to that day's file.
        final long now = System.currentTimeMillis();
        WRITER.execute(() -> append(new File(getDirPath() + "/log/data", "log_" + format("yyyy-MM-dd", now) + ".txt"),
                format("yyyy-MM-dd HH:mm:ss.SSS", now) + " " + level + "/" + tag + ": " + msg + "\n"));
    }

    private static String format(String pattern, long time) {
        // A new formatter is made per call because SimpleDateFormat keeps mutable state and this
        // runs on both the writer and caller threads.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private static synchronized void append(File file, String text) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Failures go only to logcat, not back through d/i/w/e, which would queue another
            // write to the same failing file.
            Log.e(ApmTag.Q1_APM, "LogUtils write failed: " + e.getMessage());
        }
    }
}
