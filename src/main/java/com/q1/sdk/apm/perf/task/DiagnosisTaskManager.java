/*
 * Schedules diagnosis tasks so that at most one collects performance samples at a time, and takes
 * each task through receipt, admission, pre-run checks, collection, and hand-off for packing and
 * upload. A received task is deduplicated against the database, admitted only while fewer than
 * three tasks are active, stored as PENDING, and then either started now or polled every 5 seconds
 * on a private handler thread. While a task collects, its writer, consumer, state and task are
 * held in shared fields guarded by this object's monitor. A 2-second poll pauses or resumes
 * sampling with the app's background flag, and disk, thermal, memory or duration conditions end
 * the run. On startup, non-terminal rows are resumed from whatever stage they reached, with a cap
 * on repeated recoveries.
 */
package com.q1.sdk.apm.perf.task;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.perf.file.DiagnosisFileStats;
import com.q1.sdk.apm.perf.file.DiagnosisFileWriter;
import com.q1.sdk.apm.perf.net.DiagnosisAPI;
import com.q1.sdk.apm.perf.net.DiagnosisUploader;
import com.q1.sdk.apm.perf.sample.DiagnosisConsumer;
import com.q1.sdk.apm.perf.sample.PerfInfo;
import com.q1.sdk.apm.perf.sample.PerformanceSampler;
import com.q1.sdk.apm.perf.sample.SystemMetricsHelper;
import com.q1.sdk.apm.utils.FileUtils;
import com.q1.sdk.apm.utils.FixedThreadPool;
import com.q1.sdk.apm.utils.LifeCyclerCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 诊断任务总调度器 —— 单例。
 * <p>
 * 负责：
 * <ul>
 *     <li>接收 / 准入 / 去重 / 保护机制 / 串行执行 / 启动恢复</li>
 * </ul>
 * <p>
 * 监听路径：
 * <ul>
 *     <li>暂停/恢复：2s 轮询 LifeCyclerCallback.AppInBackground</li>
 *     <li>低内存：ComponentCallbacks2.onTrimMemory / onLowMemory</li>
 *     <li>等待执行：Handler.postDelayed 5s 重试</li>
 * </ul>
 */
public class DiagnosisTaskManager {

    // ====================== 单例 ======================

    private static volatile DiagnosisTaskManager instance;

    /**
     * Double-checked locking on the volatile field, so that every caller shares one manager and
     * the component callbacks are registered once per process.
     */
    public static DiagnosisTaskManager getInstance() {
        if (instance == null) {
            synchronized (DiagnosisTaskManager.class) {
                if (instance == null) {
                    instance = new DiagnosisTaskManager();
                }
            }
        }
        return instance;
    }

    private DiagnosisTaskManager() {
        // The memory callbacks go on the application context once, here, because the constructor
        // runs only once.
        registerComponentCallbacks();
    }

    // ====================== 默认线程 Handler ======================

    private static Handler sHandler;

    /**
     * Creates one "apm-diag-manager" HandlerThread on first use and reuses it. The wait-slot poll,
     * the foreground poll and the status log all run on this single looper, so their runnables
     * never overlap each other.
     */
    private static synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("apm-diag-manager");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    // ====================== 常量 ======================

    /** 活跃任务上限：最多3个。 */
    private static final int  MAX_ACTIVE_TASKS = 3;

    /** 等待执行槽位的轮询间隔。 */
    private static final long EXEC_WAIT_POLL_MS = 5_000L;

    /** 前后台检查轮询间隔。 */
    private static final long BG_PAUSE_POLL_MS = 2_000L;

    /** 运行期采集状态日志间隔。 */
    private static final long STATUS_LOG_INTERVAL_MS = 30_000L;

    /** 启动恢复次数上限（恢复次数 ≥ 3 上报 FAILED）。 */
    private static final int  MAX_RECOVER_COUNT = 3;

    /** 执行前磁盘剩余下限：200MB */
    private static final long DISK_MIN_EXEC_BYTES = 200L * 1024 * 1024;

    /** 采集中磁盘剩余下限：100MB */
    private static final long DISK_MIN_RUNTIME_BYTES = 100L * 1024 * 1024;

    /** thermal_state=critical 连续采样次数阈值。 */
    private static final int THERMAL_CRITICAL_STOP_COUNT = 3;

    // ====================== 核心组件 ======================

    private final SystemMetricsHelper metrics = new SystemMetricsHelper();
    /**
     * Packs and uploads a finished task. Startup recovery also uses it to resume the stages after
     * collection.
     */
    private final DiagnosisUploader uploader = new DiagnosisUploader();
    /**
     * Sends failure status for tasks that are rejected, expired, blocked by a protection check, or
     * past the recovery limit.
     */
    private final DiagnosisAPI api = new DiagnosisAPI();

    /**
     * Set before the recovery job is queued, so later calls to recoverOnStartup return without
     * scheduling a second pass.
     */
    private volatile boolean recoveredOnStartup = false;

    // ====================== 当前采样中任务管理 ======================

    private DiagnosisTask activeTask;
    /**
     * The five fields below describe the single task that is collecting, and they are set and
     * cleared together under this object's lock. A non-null activeTask is what blocks any other
     * task from starting.
     */
    private DiagnosisState activeState;
    private DiagnosisFileWriter activeWriter;
    /**
     * False while the consumer is unregistered because the app is in the background. The
     * memory-warning path reads it to skip paused runs.
     */
    private DiagnosisConsumer activeConsumer;
    /** 当前采样会话是否仍注册在 PerformanceSampler。 */
    private boolean consumerRegistered = false;
    /**
     * Counts consecutive samples whose thermal_state is critical. It is reset by any non-critical
     * sample and by each start or finish of a collection.
     */
    private int thermalCriticalCount = 0;

    // ====================== 对外入口 ======================

    /**
     * 接收诊断任务，在线程池中处理。
     */
    public void onTaskReceived(final DiagnosisTask task) {
        if (task == null) {
            return;
        }
        // Receipt work is moved off the caller's thread because it does database reads and writes
        // and may make a failure report.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs the whole receipt pipeline under the instance lock, so two copies of the
                // same task cannot both pass the duplicate check.
                handleReceived(task);
            }
        });
    }

    private synchronized void handleReceived(DiagnosisTask task) {
        // Runs before the duplicate and active-count checks, so those checks see the table after
        // any eviction.
        DiagnosisDBHelper.getInstance().evictTerminalIfNeeded();

        // 去重
        if (isDuplicateTask(task)) {
            return;
        }

        // Tracked only after the duplicate check, so a resent task does not produce a second
        // received event.
        DiagnosisStatusReporter.track(task.taskId(), "task_received", "received");

        // 准入门槛
        if (!checkAdmission(task)) {
            return;
        }

        // 落表 PENDING
        String taskId = task.taskId();
        // The task directory path is saved with the PENDING row, so recovery and startExecution
        // can find the files without rebuilding the path.
        DiagnosisState state = newState(task);
        DiagnosisExtra extra = new DiagnosisExtra();
        extra.taskDir = new File(DiagnosisFileWriter.getDiagnosisRoot(),
                DiagnosisFileWriter.buildTaskFileName(taskId)).getAbsolutePath();
        state.stage = DiagnosisStage.PENDING;
        state.stateJson = extra.toJson();
        DiagnosisDBHelper.getInstance().upsert(state);
        // Tasks with effectMode 2 are stored as PENDING and left there. Nothing in this method
        // schedules them, and recoverOne's PENDING branch is where such a row can run later.
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis 任务接收, " + task);

        // pending_next_launch 仅落表，不触发
        if (task.effectMode == 2) {
            DiagnosisStatusReporter.track(task.taskId(), "task_pending_next_launch", "pending");
            return;
        }

        // 保护机制 + 启动
        protectThenExecute(state, task);
    }

    /**
     * 去重：任务ID已存在于数据库的一律视为重复，直接丢弃。
     * @return true=重复可丢弃
     */
    private boolean isDuplicateTask(DiagnosisTask task) {
        String taskId = task.taskId();
        // Any existing row counts, terminal or not. A task rejected earlier (stored as
        // TERMINAL_FAILURE by rejectNewTask) is therefore also dropped if the same id arrives
        // again.
        DiagnosisState existing = DiagnosisDBHelper.getInstance().query(taskId);
        if (existing != null) {
            LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis 任务去重丢弃, taskId=" + taskId + ", stage="
                    + DiagnosisStage.name(existing.stage));
            return true;
        }
        return false;
    }

    /**
     * 准入检查：活跃任务数达到 MAX_ACTIVE_TASKS 时驳回。
     *
     * @return true=可接收，false=驳回
     */
    private boolean checkAdmission(DiagnosisTask task) {
        String taskId = task.taskId();
        // The count is taken before this task's own row is written. With 3 tasks already active, a
        // fourth is rejected; with 2, it is admitted and becomes the third.
        int active = DiagnosisDBHelper.getInstance().countActive();

        if (active >= MAX_ACTIVE_TASKS) {
            LogUtils.w(ApmTag.Q1_APM_UPLOAD, "Diagnosis 活跃任务已满 " + MAX_ACTIVE_TASKS
                    + "，拒绝 taskId=" + taskId);
            trackRejected(task, "concurrent_running");
            // Two different codes are used: "concurrent_running" goes to the tracking event, and
            // "task_count_limit" is saved as the stop reason.
            rejectNewTask(task, "task_count_limit", "task_count_limit_exceeded");
            return false;
        }
        return true;
    }

    private void trackRejected(DiagnosisTask task, String reason) {
        trackRejected(task, reason, null);
    }

    /**
     * A null task only happens on the recovery path, when state.task is null. In that case the
     * tracking event is skipped.
     */
    private void trackRejected(DiagnosisTask task, String reason, Map<String, Object> detail) {
        if (task == null) {
            return;
        }
        DiagnosisStatusReporter.track(task.taskId(), "task_rejected", "failed", reason, detail);
    }

    /**
     * 驳回新任务：落表为失败终态并上报失败。
     */
    private void rejectNewTask(DiagnosisTask task, String stopReason, String reportMsg) {
        DiagnosisState state = newState(task);
        DiagnosisExtra extra = new DiagnosisExtra();
        extra.stopReason = stopReason;
        extra.remark = reportMsg;
        // The row is written directly as TERMINAL_FAILURE, without passing through PENDING. This
        // terminal row is what makes later copies of the task count as duplicates.
        new DiagnosisRunContext(state, extra, task).persist(DiagnosisStage.TERMINAL_FAILURE);
        api.reportFailure(task, reportMsg, statusReportCallback(task.taskId()));
    }

    // ====================== 保护机制（过期 / 磁盘 / 电量） ======================

    private void protectThenExecute(DiagnosisState state, DiagnosisTask task) {
        // expireTime is compared in seconds. For example, now=1000 and expireTime=990 means the
        // task is expired by 10 seconds.
        long now = System.currentTimeMillis() / 1000;
        // The checks run in a fixed order: expiry, then at least 200MB free disk, then battery.
        // The first check that fails decides the reported reason, and each failure stores
        // TERMINAL_FAILURE.
        if (now > task.expireTime) {
            markExpiredFailureAndReport(state, task, now);
            return;
        }
        if (availableDiskBytes() < DISK_MIN_EXEC_BYTES) {
            markTerminalFailureAndReport(state, task, "disk_low_exec");
            return;
        }
        if (metrics.isBatteryLowAndNotCharging()) {
            markTerminalFailureAndReport(state, task, "battery_low");
            return;
        }
        // The first read of activeTask here is done without the lock. startExecution takes the
        // lock and checks again, and sends the task back to waiting if another task got the slot
        // first.
        if (!LifeCyclerCallback.AppInBackground && activeTask == null) {
            startExecution(state, task);
        } else {
            waitExecSlot(state, task);
        }
    }

    /**
     * 等待执行：每 5 秒检查一次，直到任务过期、进入终态，或处于前台且没有执行中的任务。
     */
    private void waitExecSlot(final DiagnosisState state, final DiagnosisTask task) {
        // Each attempt re-reads the row from the database, so a task made terminal elsewhere (for
        // example by recovery limits) stops this poll.
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DiagnosisState fresh = DiagnosisDBHelper.getInstance().query(task.taskId());
                if (fresh == null || DiagnosisStage.isTerminal(fresh.stage)) {
                    return;
                }
                long now = System.currentTimeMillis() / 1000;
                // Expiry is checked again on every 5-second attempt, so a task waiting behind a
                // long collection can still expire. Disk and battery are checked only once, before
                // the wait starts.
                if (now > task.expireTime) {
                    markExpiredFailureAndReport(fresh, task, now);
                    return;
                }
                if (!LifeCyclerCallback.AppInBackground && activeTask == null) {
                    startExecution(fresh, task);
                } else {
                    // Posting this same runnable again keeps one chain of polls per waiting task.
                    // Each waiting task has its own chain.
                    handler().postDelayed(this, EXEC_WAIT_POLL_MS);
                }
            }
        }, EXEC_WAIT_POLL_MS);
    }

    // ====================== 任务执行 ======================

    private synchronized void startExecution(DiagnosisState state, DiagnosisTask task) {
        // 已有执行中的任务则不启动; the task goes back to waiting for the slot.
        if (activeTask != null) {
            // This is the second half of the slot check: a task that lost the race to another task
            // goes back to polling instead of being dropped.
            waitExecSlot(state, task);
            return;
        }

        DiagnosisExtra extra = DiagnosisExtra.fromJson(state.stateJson);
        // Rows without a stored directory get the same path that handleReceived would have built.
        if (TextUtils.isEmpty(extra.taskDir)) {
            extra.taskDir = new File(DiagnosisFileWriter.getDiagnosisRoot(),
                    DiagnosisFileWriter.buildTaskFileName(task.taskId())).getAbsolutePath();
        }
        extra.startTimeMs = System.currentTimeMillis();

        DiagnosisFileWriter writer = new DiagnosisFileWriter(task);
        // The console hook is started before the consumer exists, so log output is captured from
        // the first sample onward.
        writer.startConsoleHook();
        DiagnosisConsumer consumer = new DiagnosisConsumer(task, writer, consumerListener);

        // The stage is persisted as COLLECTING before the fields are set. finishCollection only
        // proceeds while activeState.stage is COLLECTING, so this persist must leave that stage in
        // place.
        new DiagnosisRunContext(state, extra, task).persist(DiagnosisStage.COLLECTING);
        activeTask = task;
        activeState = state;
        activeWriter = writer;
        activeConsumer = consumer;
        consumerRegistered = true;
        thermalCriticalCount = 0;
        // Registration comes after every field is set, so consumer callbacks never see a
        // half-filled set of active fields.
        PerformanceSampler.getInstance().register(consumer);
        DiagnosisStatusReporter.track(task.taskId(), "task_started", "running");
        // Both periodic runnables are started here. They stop on their own once activeTask becomes
        // null.
        handler().postDelayed(fgPollRunnable, BG_PAUSE_POLL_MS);
        handler().postDelayed(statusLogRunnable, STATUS_LOG_INTERVAL_MS);
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis 开始采集, " + task);
    }

    /**
     * 前后台轮询：进入后台时注销采样消费者暂停采集，回到前台时重新注册恢复采集。
     */
    private final Runnable fgPollRunnable = new Runnable() {
        @Override
        public void run() {
            // Under the same lock as finishCollection, so the poll cannot re-register a consumer
            // that a finished collection has just unregistered.
            synchronized (DiagnosisTaskManager.this) {
                DiagnosisConsumer consumer = activeConsumer;
                if (activeTask == null || consumer == null) {
                    return;
                }
                // Only a change of state does anything. The first poll after going to the
                // background unregisters, and the first poll after returning registers again;
                // polls with no change leave everything as is.
                if (LifeCyclerCallback.AppInBackground && consumerRegistered) {
                    PerformanceSampler.getInstance().unregister(consumer);
                    consumerRegistered = false;
                    DiagnosisStatusReporter.track(activeTask.taskId(),
                            "task_paused",
                            "running",
                            "background", null);
                    LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis 后台暂停采集, taskId=" + activeTask.taskId());
                } else if (!LifeCyclerCallback.AppInBackground && !consumerRegistered) {
                    PerformanceSampler.getInstance().register(consumer);
                    consumerRegistered = true;
                    DiagnosisStatusReporter.track(activeTask.taskId(),
                            "task_resumed",
                            "running",
                            "foreground", null);
                    LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis 回前台恢复采集, taskId=" + activeTask.taskId());
                }
            }
            // 任务进行中持续轮询；任务结束后在上方提前返回，不再投递
            handler().postDelayed(this, BG_PAUSE_POLL_MS);
        }
    };

    private final Runnable statusLogRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (DiagnosisTaskManager.this) {
                if (activeTask == null) {
                    return;
                }
                // Safe defaults are used if a field is missing: 0 samples and stage -1.
                int sampleCount = activeConsumer != null ? activeConsumer.getWrittenCount() : 0;
                int stage = activeState != null ? activeState.stage : -1;
                LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis 采集状态, taskId=" + activeTask.taskId()
                        + ", stage=" + DiagnosisStage.name(stage)
                        + ", sampleCount=" + sampleCount
                        + ", foreground=" + !LifeCyclerCallback.AppInBackground
                        + ", consumerRegistered=" + consumerRegistered
                        + ", thermalCriticalCount=" + thermalCriticalCount);
            }
            // The next post happens outside the lock, and only if this pass did not return early
            // for a finished task.
            handler().postDelayed(this, STATUS_LOG_INTERVAL_MS);
        }
    };

    /**
     * 内存告警：前台采集中时立即结束采集。
     */
    private synchronized void finishCollectionOnMemoryWarning() {
        // A task paused in the background is not ended by memory pressure; only a foreground run
        // with a registered consumer is finished.
        if (LifeCyclerCallback.AppInBackground || !consumerRegistered) {
            return;
        }
        finishCollection("memory_warning");
    }

    private void registerComponentCallbacks() {
        try {
            Context ctx = Q1ContextWrapper.getContext();
            if (ctx != null) {
                ctx.registerComponentCallbacks(new ComponentCallbacks2() {
                    @Override
                    public void onTrimMemory(int level) {
                        // Only these three levels end collection. The UI-hidden level and the
                        // other background levels are ignored.
                        if (level == TRIM_MEMORY_RUNNING_LOW
                                || level == TRIM_MEMORY_RUNNING_CRITICAL
                                || level == TRIM_MEMORY_COMPLETE) {
                            finishCollectionOnMemoryWarning();
                        }
                    }

                    @Override
                    public void onLowMemory() {
                        finishCollectionOnMemoryWarning();
                    }

                    @Override
                    public void onConfigurationChanged(Configuration newConfig) {
                    }
                });
            }
        } catch (Throwable t) {
            LogUtils.e(ApmTag.Q1_APM, "Diagnosis registerComponentCallbacks exception: " + t.getMessage());
        }
    }

    /**
     * 采样侧结束条件：磁盘剩余不足、连续 critical 热状态或采集完成。
     */
    private final DiagnosisConsumer.Listener consumerListener = new DiagnosisConsumer.Listener() {
        @Override
        public void onSampleWritten(int sampleIndex, PerfInfo info) {
            // Runs after each written sample. With less than 100MB free, collection ends with
            // disk_low_stop; if free space cannot be read, availableDiskBytes returns
            // Long.MAX_VALUE and this check passes.
            if (availableDiskBytes() < DISK_MIN_RUNTIME_BYTES) {
                finishCollection("disk_low_stop");
                return;
            }
            if (info != null) {
                // Only consecutive critical samples count. For the pattern critical, critical,
                // normal, critical the count ends at 1. A null info leaves the count unchanged.
                if ("critical".equals(info.thermal_state)) {
                    thermalCriticalCount++;
                    if (thermalCriticalCount >= THERMAL_CRITICAL_STOP_COUNT) {
                        String detail = buildThermalStopDetail(info);
                        // Later critical samples would reach this call again, but finishCollection
                        // does nothing once the active fields are cleared.
                        finishCollection("thermal_critical", detail);
                    }
                } else {
                    thermalCriticalCount = 0;
                }
            }
        }

        @Override
        public void onCollectionComplete() {
            finishCollection("duration_reached");
        }
    };

    private String buildThermalStopDetail(PerfInfo info) {
        // A source-specific message with thermal_detail is used only for thermal_zone or
        // thermal_headroom. An empty, unknown or other source gets the generic message.
        if (info != null && !TextUtils.isEmpty(info.thermal_source)
                && !"unknown".equals(info.thermal_source)) {
            if ("thermal_zone".equals(info.thermal_source)) {
                return "thermal_zone 温区采样达到 critical，" + info.thermal_detail + "，触发热保护提前结束采集";
            }
            if ("thermal_headroom".equals(info.thermal_source)) {
                return "thermal headroom 达到 critical，" + info.thermal_detail + "，触发热保护提前结束采集";
            }
        }
        return "采样结果连续达到 thermal_state=critical，触发热保护提前结束采集";
    }

    /**
     * 结束当前采集：清理运行期成员并持久化结束原因，
     * 随后在线程池中收尾文件并交给 {@link DiagnosisUploader} 打包/上传。
     */
    private void finishCollection(String stopReason) {
        finishCollection(stopReason, null);
    }

    private synchronized void finishCollection(String stopReason, String stopDetail) {
        // This guard turns duplicate finish triggers (for example duration_reached racing a memory
        // warning) into no-ops once the first one has cleared the fields.
        if (activeTask == null || activeState == null || activeWriter == null) {
            return;
        }
        if (activeState.stage != DiagnosisStage.COLLECTING) {
            return;
        }
        final DiagnosisTask task = activeTask;
        final DiagnosisState state = activeState;
        final DiagnosisFileWriter writer = activeWriter;
        DiagnosisConsumer consumer = activeConsumer;

        // The fields are cleared before the slow work so the polls stop and a waiting task can
        // take the slot on its next 5-second check.
        activeTask = null;
        activeState = null;
        activeWriter = null;
        activeConsumer = null;
        consumerRegistered = false;
        thermalCriticalCount = 0;

        PerformanceSampler.getInstance().unregister(consumer);

        DiagnosisExtra extra = DiagnosisExtra.fromJson(state.stateJson);
        extra.stopReason = stopReason;
        extra.stopDetail = stopDetail;
        extra.stopTimeMs = System.currentTimeMillis();
        // The stop reason and time are saved before packing. If the process dies from here on,
        // recovery sees the stop details instead of a run that is still open.
        new DiagnosisRunContext(state, extra, task).persist();
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis 采集结束, taskId=" + task.taskId()
                + ", stopReason=" + stopReason);

        // Finishing the files and uploading run on the thread pool after the lock is released, so
        // they do not block the sampler callbacks or other tasks.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DiagnosisFileStats stats = writer.finalizeFiles();
                uploader.packAndUpload(state, task, stats, uploaderCallback);
            }
        });
    }

    /**
     * Shared by normal completion and by every recovery path. It only logs, because the uploader
     * handles the terminal persistence.
     */
    private final DiagnosisUploader.Callback uploaderCallback = new DiagnosisUploader.Callback() {
        @Override
        public void onTerminalSuccess() {
            LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis 任务成功终态");
        }

        @Override
        public void onTerminalFailure(String reason) {
            LogUtils.w(ApmTag.Q1_APM_UPLOAD, "Diagnosis 任务失败终态, remark=" + reason);
        }
    };

    // ====================== 启动恢复 ======================

    public void recoverOnStartup() {
        if (recoveredOnStartup) {
            return;
        }
        recoveredOnStartup = true;
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                doRecover();
            }
        });
    }

    private synchronized void doRecover() {
        DiagnosisDBHelper db = DiagnosisDBHelper.getInstance();
        // Eviction runs first, as in handleReceived, and then every row returned by queryAllActive
        // is resumed one at a time while holding the instance lock.
        db.evictTerminalIfNeeded();
        List<DiagnosisState> nonTerminal = db.queryAllActive();
        if (nonTerminal.isEmpty()) {
            return;
        }
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis 启动恢复, 非终态任务数=" + nonTerminal.size());
        for (DiagnosisState state : nonTerminal) {
            try {
                recoverOne(state);
            } catch (Throwable t) {
                LogUtils.e(ApmTag.Q1_APM_UPLOAD, "Diagnosis 恢复单任务异常, taskId=" + state.taskId
                        + ", " + t.getMessage());
            }
        }
    }

    private void recoverOne(DiagnosisState state) {
        // Each recovery pass counts as one attempt, whatever the stage. A task interrupted during
        // one pass is counted again on the next launch.
        if (!guardRecoverLimit(state)) {
            return;
        }

        DiagnosisTask task = state.task;
        DiagnosisExtra extra = DiagnosisExtra.fromJson(state.stateJson);
        DiagnosisRunContext ctx = new DiagnosisRunContext(state, extra, task);

        switch (state.stage) {
            case DiagnosisStage.PENDING:
                long now = System.currentTimeMillis() / 1000;
                LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis PENDING 恢复检查, taskId=" + task.taskId()
                        + ", now=" + now + ", expireTime=" + task.expireTime);
                // An expired PENDING row fails as expired. Any other PENDING row, including
                // effectMode 2 tasks, goes through the same disk, battery and slot checks as a
                // newly received task.
                if (now > task.expireTime) {
                    // 记录 stopReason 并上报失败
                    markExpiredFailureAndReport(state, task, now);
                } else {
                    // 重新走保护机制
                    protectThenExecute(state, task);
                }
                break;
            case DiagnosisStage.COLLECTING:
                recoverCollecting(ctx);
                break;
            case DiagnosisStage.PACKAGING:
                recoverPackaging(ctx);
                break;
            case DiagnosisStage.PACKAGED:
            case DiagnosisStage.OSS_UPLOADING:
                // A built package is not rebuilt. The uploader continues from the stored state.
                uploader.resumeUpload(state, task, uploaderCallback);
                break;
            case DiagnosisStage.UPLOAD_RECORD_PENDING:
                uploader.resumeUploadRecord(state, task, uploaderCallback);
                break;
            case DiagnosisStage.FAILURE_STATUS_PENDING:
                uploader.resumeFailureStatus(state, task, uploaderCallback);
                break;
            default:
                // 其他阶段不处理
                break;
        }
    }

    /**
     * 恢复次数守卫。
     *
     * @return true=允许本次恢复继续；false=计数失败或已上报 FAILED，调用方必须终止本次恢复。
     */
    private boolean guardRecoverLimit(DiagnosisState state) {
        // The counter is incremented in the database before the check. Counts 1 and 2 are allowed,
        // so a task gets at most two recovery passes; the third marks it TERMINAL_FAILURE. A count
        // of 0 or below means the update failed, and this pass is skipped without marking
        // anything.
        int count = DiagnosisDBHelper.getInstance().incrementRecoverCount(state.taskId);
        if (count <= 0) {
            LogUtils.e(ApmTag.Q1_APM_UPLOAD, "Diagnosis 恢复计数更新失败，跳过本次恢复, taskId=" + state.taskId);
            return false;
        }
        state.recoverCount = count;
        if (count < MAX_RECOVER_COUNT) {
            return true;
        }
        DiagnosisExtra extra = DiagnosisExtra.fromJson(state.stateJson);
        extra.stopReason = "recover_limit_exceeded";
        extra.remark = "recover_limit_exceeded";
        trackRejected(state.task, "recover_limit_exceeded");
        new DiagnosisRunContext(state, extra, state.task).persist(DiagnosisStage.TERMINAL_FAILURE);
        api.reportFailure(state.task, "recover_limit_exceeded", statusReportCallback(state.taskId));
        LogUtils.w(ApmTag.Q1_APM_UPLOAD, "Diagnosis 恢复超限, taskId=" + state.taskId);
        return false;
    }

    private void recoverCollecting(DiagnosisRunContext ctx) {
        // 采集中被杀：标记为部分数据，不删除已有文件
        ctx.extra.recovered = true;
        ctx.extra.partial = true;
        ctx.extra.stopReason = "process_killed";
        ctx.extra.stopTimeMs = System.currentTimeMillis();
        // A run with no recorded start time uses the row's createTime instead.
        if (ctx.extra.startTimeMs <= 0) {
            ctx.extra.startTimeMs = ctx.state.createTime;
        }
        // This is saved before packing, so a later pass finds the process_killed reason already
        // recorded.
        ctx.persist();

        File taskDir = resolveTaskDir(ctx.extra, ctx.task);
        // 按磁盘上现有文件统计
        DiagnosisFileStats stats = DiagnosisUploader.statsFromDisk(ctx.task, taskDir);
        uploader.packAndUpload(ctx.state, ctx.task, stats, uploaderCallback);
    }

    private void recoverPackaging(DiagnosisRunContext ctx) {
        // 删除残留压缩包后重新打包
        if (!TextUtils.isEmpty(ctx.extra.zipPath)) {
            // The path is cleared and saved right after deleting, so a crash during repacking
            // never leaves the row pointing at a deleted archive.
            FileUtils.deleteFile(new File(ctx.extra.zipPath));
            ctx.extra.zipPath = null;
            ctx.persist();
        }
        File taskDir = resolveTaskDir(ctx.extra, ctx.task);
        DiagnosisFileStats stats = DiagnosisUploader.statsFromDisk(ctx.task, taskDir);
        uploader.packAndUpload(ctx.state, ctx.task, stats, uploaderCallback);
    }

    // ====================== 工具 ======================

    private static DiagnosisState newState(DiagnosisTask task) {
        DiagnosisState state = new DiagnosisState();
        state.taskId = task.taskId();
        state.task = task;
        return state;
    }

    private static File resolveTaskDir(DiagnosisExtra extra, DiagnosisTask task) {
        // The stored directory path and the task id are both passed on, so the writer can rebuild
        // a path when none was saved.
        return DiagnosisFileWriter.resolveTaskDir(extra.taskDir, task.taskId());
    }

    private void markExpiredFailureAndReport(DiagnosisState state, DiagnosisTask task, long now) {
        // The value is clamped at 0, so a caller that passes a non-expired time does not log or
        // report a negative number.
        long expiredSeconds = Math.max(0, now - task.expireTime);
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis 任务过期拒绝, taskId=" + task.taskId()
                + ", now=" + now
                + ", expireTime=" + task.expireTime
                + ", expiredSeconds=" + expiredSeconds);
        markTerminalFailureAndReport(state, task, "expired",
                detailExpired(now, task.expireTime, expiredSeconds));
    }

    private void markTerminalFailureAndReport(DiagnosisState state, DiagnosisTask task,
                                              String reason) {
        markTerminalFailureAndReport(state, task, reason, null);
    }

    private void markTerminalFailureAndReport(DiagnosisState state, DiagnosisTask task,
                                              String reason, Map<String, Object> detail) {
        DiagnosisExtra extra = DiagnosisExtra.fromJson(state.stateJson);
        extra.stopReason = reason;
        extra.remark = reason;
        // Only the tracking event gets the mapped label. The stored stopReason and remark, and the
        // value passed to reportFailure, keep the raw code.
        trackRejected(task, normalizeRejectReason(reason), detail);
        new DiagnosisRunContext(state, extra, task).persist(DiagnosisStage.TERMINAL_FAILURE);
        api.reportFailure(task, reason, statusReportCallback(task.taskId()));
    }

    private static Map<String, Object> detailExpired(long now, long expireTime, long expiredSeconds) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("now", now);
        detail.put("expire_time", expireTime);
        detail.put("expired_seconds", expiredSeconds);
        return detail;
    }

    /**
     * Records how the failure-status report turned out, for this task id. onDone tracks only
     * success. onBusinessDone tracks both outcomes with the code, and uses
     * "status_business_failure" when the server message is empty.
     */
    private DiagnosisAPI.ReportCallback statusReportCallback(final String taskId) {
        return new DiagnosisAPI.ReportCallback() {
            @Override
            public void onDone(boolean success) {
                if (success) {
                    DiagnosisStatusReporter.track(taskId,
                            "task_failure_status_finished",
                            "success");
                }
            }

            @Override
            public void onBusinessDone(boolean success, int code, String msg) {
                if (success) {
                    DiagnosisStatusReporter.track(taskId,
                            "task_failure_status_finished",
                            "success", null,
                            DiagnosisStatusReporter.detailCode(code));
                    return;
                }
                DiagnosisStatusReporter.track(taskId,
                        "task_failure_status_finished",
                        "business_rejected",
                        TextUtils.isEmpty(msg) ? "status_business_failure" : msg,
                        DiagnosisStatusReporter.detailCode(code));
            }
        };
    }

    /**
     * Maps the two protection codes to the labels used in rejection tracking. Any other reason,
     * such as "expired", is passed through unchanged.
     */
    private static String normalizeRejectReason(String reason) {
        if ("disk_low_exec".equals(reason)) {
            return "disk_space_below_200mb";
        }
        if ("battery_low".equals(reason)) {
            return "battery_below_15_percent";
        }
        return reason;
    }

    private static long availableDiskBytes() {
        try {
            Context ctx = Q1ContextWrapper.getContext();
            // Checks the app's internal files directory, or the filesystem root if there is no
            // context. Any error gives Long.MAX_VALUE, so a failed read never blocks a run through
            // the disk checks.
            File dir = ctx != null ? ctx.getFilesDir() : new File("/");
            return new StatFs(dir.getAbsolutePath()).getAvailableBytes();
        } catch (Throwable t) {
            return Long.MAX_VALUE;
        }
    }
}
