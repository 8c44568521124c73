/*
 * Finishes a diagnosis task in stages: zip the task directory, upload the zip through
 * FileUploader, then register the returned URL with DiagnosisAPI. On any failure it reports a
 * failure status instead. Each step first persists its stage through DiagnosisRunContext, so a
 * restarted process can continue with the matching resume method, which rebuilds the context from
 * the state's stored JSON. Paths end in onTerminalSuccess or onTerminalFailure, except when the
 * API gives up retrying. In that case the stage stays as it is for a later resume, and neither
 * callback runs.
 */
package com.q1.sdk.apm.perf.net;

import com.q1.sdk.apm.fileserver.FileUploader;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.perf.file.DiagnosisFileStats;
import com.q1.sdk.apm.perf.file.DiagnosisFileWriter;
import com.q1.sdk.apm.perf.task.DiagnosisExtra;
import com.q1.sdk.apm.perf.task.DiagnosisRunContext;
import com.q1.sdk.apm.perf.task.DiagnosisStage;
import com.q1.sdk.apm.perf.task.DiagnosisState;
import com.q1.sdk.apm.perf.task.DiagnosisTask;
import com.q1.sdk.apm.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;

import static com.q1.sdk.apm.perf.task.DiagnosisStatusReporter.*;

/**
 * 诊断任务收尾（阶段 2–8）：打包任务目录 → 文件服务上传 → apm/upload 登记；任一步失败转 apm/status（status 3）。
 * 每步先落表再执行，进程被杀后按阶段由 resume* 续做；网络层重试耗尽时停在当前阶段，等下次启动恢复。
 */
public class DiagnosisUploader {

    public interface Callback {
        void onTerminalSuccess();

        void onTerminalFailure(String reason);
    }

    private final DiagnosisAPI api = new DiagnosisAPI();

    /** 阶段 2：打包，然后上传。 */
    public void packAndUpload(DiagnosisState state, DiagnosisTask task, DiagnosisFileStats stats, Callback cb) {
        DiagnosisRunContext ctx = context(state, task);
        // Persisted before listing files, so a kill during zipping leaves the task at PACKAGING.
        ctx.persist(DiagnosisStage.PACKAGING);
        File taskDir = DiagnosisFileWriter.resolveTaskDir(ctx.extra.taskDir, task.taskId());
        File[] files = taskDir.listFiles();
        // listFiles gives null or an empty array when there is nothing to zip. A recovered task
        // reports that the app ended without diagnosis files; otherwise this counts as a zip
        // failure.
        if (files == null || files.length == 0) {
            fail(ctx, ctx.extra.recovered ? REASON_APP_TERMINATED_WITHOUT_DIAGNOSIS_FILES : REASON_CREATE_DIAGNOSIS_ZIP_FAILED, cb);
            return;
        }
        // The zip sits beside the task directory and is named after it. Example: a directory abc
        // gives abc.zip in the same parent.
        File zip = new File(taskDir.getParentFile(), taskDir.getName() + ".zip");
        try {
            ZipUtils.toZip(new String[]{taskDir.getAbsolutePath()}, zip.getAbsolutePath(), true);
        } catch (Exception e) {
            LogUtils.e(ApmTag.Q1_APM_UPLOAD, "Diagnosis zip failed: " + e.getMessage());
            fail(ctx, REASON_CREATE_DIAGNOSIS_ZIP_FAILED, cb);
            return;
        }
        // The path is set before PACKAGED is persisted, so a resumed upload finds the zip through
        // the saved state.
        ctx.extra.zipPath = zip.getAbsolutePath();
        ctx.persist(DiagnosisStage.PACKAGED);
        Map<String, Object> detail = detailZipPath(ctx.extra.zipPath);
        detail.put("sample_count", stats.sampleCount);
        track(task.taskId(), STAGE_TASK_PACKAGED, STATUS_SUCCESS, ctx.extra.stopReason, detail);
        upload(ctx, cb);
    }

    /** 阶段 3/4：重新上传已有的压缩包。 */
    public void resumeUpload(DiagnosisState state, DiagnosisTask task, Callback cb) {
        // Uses the zipPath stored at packaging; if that file is gone, upload takes the zip-missing
        // failure path.
        upload(context(state, task), cb);
    }

    /** 阶段 5：重新登记上传地址。 */
    public void resumeUploadRecord(DiagnosisState state, DiagnosisTask task, Callback cb) {
        // Registers the uploadUrl that was stored when the upload succeeded.
        record(context(state, task), cb);
    }

    /** 阶段 6：重新上报失败状态。 */
    public void resumeFailureStatus(DiagnosisState state, DiagnosisTask task, Callback cb) {
        // Resends the remark that was stored when fail ran.
        status(context(state, task), cb);
    }

    /**
     * 按磁盘上的文件统计（进程被杀后恢复时用）：样本数为 performance.ndjson 的行数。
     */
    public static DiagnosisFileStats statsFromDisk(DiagnosisTask task, File taskDir) {
        // A missing or unreadable file is ignored, leaving the count at the lines read so far,
        // zero if none. Example: three lines give sampleCount 3.
        DiagnosisFileStats stats = new DiagnosisFileStats();
        File perf = new File(taskDir, DiagnosisFileWriter.PERF_FILE_NAME);
        try (BufferedReader reader = new BufferedReader(new FileReader(perf))) {
            while (reader.readLine() != null) {
                stats.sampleCount++;
            }
        } catch (Exception ignored) {
        }
        return stats;
    }

    private static DiagnosisRunContext context(DiagnosisState state, DiagnosisTask task) {
        // Extra values are parsed from the state's stored JSON on every call.
        return new DiagnosisRunContext(state, DiagnosisExtra.fromJson(state.stateJson), task);
    }

    private void upload(final DiagnosisRunContext ctx, final Callback cb) {
        final String taskId = ctx.task.taskId();
        // Checked on every upload, resumes included, so a deleted zip goes to the failure path
        // instead of the uploader.
        if (ctx.extra.zipPath == null || !new File(ctx.extra.zipPath).isFile()) {
            fail(ctx, REASON_DIAGNOSIS_ZIP_MISSING, cb);
            return;
        }
        ctx.persist(DiagnosisStage.OSS_UPLOADING);
        track(taskId, STAGE_TASK_UPLOAD_STARTED, STATUS_RUNNING);
        new FileUploader().uploadFile(ctx.extra.zipPath, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                ctx.extra.uploadUrl = url;
                // uploadUrl is set before this stage is persisted, so a resume at
                // UPLOAD_RECORD_PENDING has the URL to register.
                ctx.persist(DiagnosisStage.UPLOAD_RECORD_PENDING);
                track(taskId, STAGE_TASK_OSS_UPLOAD_SUCCESS, STATUS_SUCCESS, null, detailUploadUrl(url));
                record(ctx, cb);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                LogUtils.e(ApmTag.Q1_APM_UPLOAD, "Diagnosis upload failed, taskId=" + taskId + ", " + errorMsg);
                track(taskId, STAGE_TASK_UPLOAD_FAILED, STATUS_FAILED, REASON_OSS_UPLOAD_FAILURE, detailCode(code));
                fail(ctx, REASON_OSS_UPLOAD_FAILURE, cb);
            }
        });
    }

    private void record(final DiagnosisRunContext ctx, final Callback cb) {
        final String taskId = ctx.task.taskId();
        track(taskId, STAGE_TASK_UPLOAD_RECORD_STARTED, STATUS_RUNNING);
        api.reportUpload(ctx.task, ctx.extra.uploadUrl, new DiagnosisAPI.ReportCallback() {
            @Override
            public void onDone(boolean success) {
                if (success) {
                    // A plain success is handled as a business success with code 0.
                    onBusinessDone(true, 0, "");
                } else {
                    // 重试耗尽：停在阶段 5，下次启动再登记
                    track(taskId, STAGE_TASK_UPLOAD_FAILED, STATUS_PENDING_LOCAL_PERSISTENCE);
                }
            }

            @Override
            public void onBusinessDone(boolean success, int code, String msg) {
                if (success) {
                    ctx.persist(DiagnosisStage.TERMINAL_SUCCESS);
                    track(taskId, STAGE_TASK_UPLOAD_SUCCESS, STATUS_SUCCESS, null, detailCode(code));
                    cb.onTerminalSuccess();
                } else {
                    // A server rejection is final: it goes to the failure-status path instead of
                    // waiting for a later resume.
                    track(taskId, STAGE_TASK_UPLOAD_FAILED, STATUS_BUSINESS_REJECTED, REASON_UPLOAD_RECORD_BUSINESS_FAILURE, detailCode(code));
                    fail(ctx, REASON_UPLOAD_RECORD_BUSINESS_FAILURE, cb);
                }
            }

            @Override
            public void onRetrying(String step, int remaining, long delaySec, boolean httpLayer) {
                // The step name is passed as the reason. The detail shape depends on whether the
                // HTTP layer or offline handling is retrying, and delaySec is narrowed to int.
                track(taskId, STAGE_TASK_UPLOAD_RECORD_STARTED, STATUS_RETRYING, step,
                        httpLayer ? detailRetry(remaining, (int) delaySec) : detailOfflineRetry(remaining, (int) delaySec));
            }
        });
    }

    /** 阶段 6：记下失败原因并上报 apm/status。 */
    private void fail(DiagnosisRunContext ctx, String remark, Callback cb) {
        // The remark is saved together with FAILURE_STATUS_PENDING, so a resumed status report
        // sends the same reason.
        ctx.extra.remark = remark;
        ctx.persist(DiagnosisStage.FAILURE_STATUS_PENDING);
        status(ctx, cb);
    }

    private void status(final DiagnosisRunContext ctx, final Callback cb) {
        final String taskId = ctx.task.taskId();
        // Read once so the callbacks below track the reason that was sent.
        final String remark = ctx.extra.remark;
        api.reportFailure(ctx.task, remark, new DiagnosisAPI.ReportCallback() {
            @Override
            public void onDone(boolean success) {
                if (success) {
                    onBusinessDone(true, 0, "");
                } else {
                    // 重试耗尽：停在阶段 6，下次启动再报
                    track(taskId, STAGE_TASK_FAILURE_STATUS_FINISHED, STATUS_PENDING_LOCAL_PERSISTENCE, remark, null);
                }
            }

            @Override
            public void onBusinessDone(boolean success, int code, String msg) {
                // Terminal whether the server accepted or rejected the status. A rejection is
                // tracked with REASON_STATUS_BUSINESS_FAILURE, but the callback still receives the
                // original remark.
                ctx.persist(DiagnosisStage.TERMINAL_FAILURE);
                track(taskId, STAGE_TASK_FAILURE_STATUS_FINISHED, success ? STATUS_SUCCESS : STATUS_BUSINESS_REJECTED,
                        success ? remark : REASON_STATUS_BUSINESS_FAILURE, detailCode(code));
                cb.onTerminalFailure(remark);
            }
        });
    }
}
