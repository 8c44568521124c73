/*
 * Installs its exception handler once, when the lazily built singleton is first created. It holds
 * tasks read back from TaskDBHelper until they are handed over. resumeDataFromCache must run
 * before checkAndConsumeAllTask for anything to be enqueued; both methods are synchronized on the
 * instance.
 */
package com.q1.sdk.apm.crash;

import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.bean.Task;
import com.q1.sdk.apm.db.TaskDBHelper;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.task.TaskManager;
import com.q1.sdk.apm.utils.AppInfo;
import com.q1.sdk.apm.utils.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 崩溃捕获与任务恢复：创建时装上未捕获异常处理器（崩溃写入 crash_log 并发到崩溃总线，再交回原处理器），
 * 并把上次进程留在 TaskDBHelper 中的任务交回 TaskManager。
 */
public class CrashTaskManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile CrashTaskManager instance;
    private final List<Task> cached = new ArrayList<>();

    public static CrashTaskManager getInstance() {
        if (instance == null) {
            synchronized (CrashTaskManager.class) {
                if (instance == null) {
                    instance = new CrashTaskManager();
                }
            }
        }
        return instance;
    }

    private CrashTaskManager() {
        // The handler present at construction is captured so that every crash is still passed on
        // to it after being recorded here.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Any error thrown while recording is caught and logged, so the previous handler still
            // receives the original throwable.
            try {
                onCrash(thread, throwable);
            } catch (Throwable t) {
                LogUtils.e(ApmTag.Q1_APM, "crash capture failed: " + t);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    private void onCrash(Thread thread, Throwable throwable) {
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        // The text joins the thread name, the device header, memory info and the full printed
        // stack trace.
        String content = "线程: " + thread.getName() + "\r\n" + DeviceInfo.HEAD_INFO + AppInfo.memoryInfo() + stack;
        LogUtils.write2File("crash_log", "发生崩溃", content);
        MsgPublisher.get().crashMsgBus().publishMsg(new Message(16, content));
    }

    /** 读出上次进程未消费完的任务。 */
    public synchronized void resumeDataFromCache() {
        // Calling this twice without consuming in between adds the same rows twice, since nothing
        // here deduplicates by id.
        cached.addAll(TaskDBHelper.getInstance().queryAll());
    }

    /** 把读出的任务全部交给 TaskManager 消费。 */
    public synchronized void checkAndConsumeAllTask() {
        for (Task task : cached) {
            TaskManager.getInstance().enqueue(task);
        }
        LogUtils.d(ApmTag.Q1_APM, "resumed tasks: " + cached.size());
        // Clearing after the hand-over means a second call enqueues nothing until rows are read
        // again.
        cached.clear();
    }
}
