/*
 * Asks the server for pending tasks and splits the answer into performance-diagnosis tasks
 * (entries with a nonzero batchId) and ordinary log-upload entries (nonzero rid). The query is
 * asynchronous: the response is handled inside the HTTP callback, where the first valid diagnosis
 * task is handed to DiagnosisTaskManager and every log entry is instead marked as skipped. When no
 * diagnosis task is found, each log entry goes to UploadFileAPI's usual handling. The reporting
 * methods post the upload address or a failure status for a task, filling user and role from the
 * task or, failing that, from the current client params.
 */
package com.q1.sdk.apm.perf.net;

import android.text.TextUtils;

import com.q1.common.net.callback.BaseResponseCallback;
import com.q1.common.util.HttpUtils;
import com.q1.sdk.apm.bean.PerfTaskRsp;
import com.q1.sdk.apm.bean.QueryLogUploadTaskRsp;
import com.q1.sdk.apm.constants.TaskTypeEnum;
import com.q1.sdk.apm.fileserver.UploadFileAPI;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.network.ApmReportClient;
import com.q1.sdk.apm.network.HttpHelper;
import com.q1.sdk.apm.network.Router;
import com.q1.sdk.apm.perf.task.DiagnosisStatusReporter;
import com.q1.sdk.apm.perf.task.DiagnosisTask;
import com.q1.sdk.apm.perf.task.DiagnosisTaskManager;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.report.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 性能诊断任务查询与上报 API（纯 HTTP，不涉及文件上传）
 * <p>
 * 与日志上传链路共用 QueryLogUploadTask 查询接口，但独立解析和处理。
 */
public class DiagnosisAPI {

    private static final int ERR_NO_TASK_1 = 30001;
    private static final int ERR_NO_TASK_2 = 30002;
    /**
     * Sent next to 0 as the code set for the upload report and the status report respectively.
     */
    private static final int ERR_UPLOAD_IDEMPOTENT = 30004;
    private static final int ERR_STATUS_IDEMPOTENT = 30005;

    /**
     * Only onDone must be implemented; onBusinessDone falls back to onDone with the same success
     * flag, and onRetrying does nothing unless overridden.
     */
    public interface ReportCallback {
        void onDone(boolean success);

        default void onBusinessDone(boolean success, int apiCode, String apiMsg) {
            onDone(success);
        }

        default void onRetrying(String step, int remaining, long delaySec, boolean httpLayer) {
        }
    }

    /**
     * 查询性能诊断任务
     */
    public void queryPerfTasks() {
        doQuery();
    }

    /**
     * The (int) cast unboxes the Object from Properties, so "pid" must be stored as an Integer; a
     * missing value throws NullPointerException here, before any request is made.
     */
    private void doQuery() {
        String appId = String.valueOf(Properties.getParam("appid"));
        int pid = (int) Properties.getParam("pid");
        final String uuid = ApmReportClient.paramStr("uuid");
        final String userId = ApmReportClient.paramStr("userId");
        final String roleId = ApmReportClient.paramStr("roleId");

        final Map<String, Object> params = new HashMap<>();
        params.put("AppId", appId);
        params.put("Pid", pid);
        params.put("ClientType", 2);
        // An empty uuid is still sent, as "", while userId and roleId below are left out of the
        // map entirely when empty.
        params.put("Uuid", TextUtils.isEmpty(uuid) ? "" : uuid);
        params.put("EncryptFlag", 4);
        params.put("timestamp", System.currentTimeMillis());
        if (!TextUtils.isEmpty(userId)) params.put("userId", userId);
        if (!TextUtils.isEmpty(roleId)) params.put("roleId", roleId);

        // putTaskUserRole is not used here; signing runs once the map is filled, so any new query
        // field belongs above this call.
        HttpHelper.putSignParams(params, null);

        String url = Router.makeUrl(Router.Cmd.QueryLogUploadTask);
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "开始查询性能诊断任务， " + url + ", uuid: " + uuid);

        // Failures are only logged; there is no retry, so a failed query simply yields no tasks
        // until the next call.
        HttpUtils.get(url, params, new BaseResponseCallback<PerfTaskRsp>() {
            @Override
            public void onSuccess(PerfTaskRsp rsp) {
                handleQueryResponse(rsp, userId, roleId);
            }

            @Override
            public void onFailure(int code, Throwable e) {
                LogUtils.e(ApmTag.Q1_APM_UPLOAD,
                    "queryPerfTasks onFailure: " + (e != null ? e.getMessage() : "code=" + code));
            }
        });
    }

    /**
     * Entries with batchId != 0 are treated as diagnosis tasks even if rid is also set; entries
     * with both zero are dropped. Example: result [rid=5, batchId=9, batchId=10] selects task 9,
     * ignores task 10, and marks rid 5 as skipped.
     */
    private void handleQueryResponse(PerfTaskRsp rsp, String userId, String roleId) {
        if (rsp == null) return;
        LogUtils.i(ApmTag.Q1_APM_UPLOAD, "queryPerfTasks onSuccess: " + rsp);

        if (rsp.result == null || rsp.result.isEmpty()) return;

        List<QueryLogUploadTaskRsp.Period> logPeriods = new ArrayList<>();
        DiagnosisTask selectedTask = null;

        for (PerfTaskRsp.Period p : rsp.result) {
            if (p == null) continue;

            // DiagnosisTask.parse may reject an entry; a rejection is tracked only for a positive
            // batchId, and negative ids are skipped silently.
            if (p.batchId != 0) {
                // batchId → 转为 DiagnosisTask
                DiagnosisTask task = DiagnosisTask.parse(p);
                if (task == null) {
                    if (p.batchId > 0) {
                        DiagnosisStatusReporter.track(String.valueOf(p.batchId),
                            "task_rejected",
                            "failed",
                            "invalid task", null);
                    }
                    continue;
                }
                task.userId = userId;
                task.roleId = roleId;
                // Only the first valid task is kept; later valid tasks in the same response are
                // not queued or reported.
                if (selectedTask == null) {
                    selectedTask = task;
                }
            } else if (p.rid != 0) {
                // rid → 普通日志上传，委托给 UploadFileAPI 处理
                logPeriods.add(p.toLogPeriod());
            }
        }

        // 上报日志查询成功（聚合所有普通日志任务）
        reportLogQuerySuccess(logPeriods);

        // 处理普通日志上传任务（委托给 UploadFileAPI）
        if (selectedTask != null) {
            // 有性能诊断任务：所有日志任务都不执行
            for (QueryLogUploadTaskRsp.Period lp : logPeriods) {
                // With a diagnosis task present, log entries are not run but are still given a
                // status, with 0 and this reason string.
                UploadFileAPI.updateTaskStatus(0, "performance_diagnosis_priority", lp.rid);
            }

            // 入队性能诊断任务
            if (!TextUtils.isEmpty(ApmReportClient.paramStr("uuid"))) {
                // The uuid is read again here rather than reused from the query; if it is now
                // empty the task is dropped, although the log entries were already marked skipped
                // above.
                DiagnosisTaskManager.getInstance().onTaskReceived(selectedTask);
            }
        } else {
            // 无性能诊断任务：对普通日志任务执行传统逻辑
            for (QueryLogUploadTaskRsp.Period lp : logPeriods) {
                // Each log entry is handled on its own, in response order.
                UploadFileAPI.handleLogUploadPeriod(lp);
            }
        }
    }

    /**
     * Wraps only the log entries in a fresh response object for the success report; nothing is
     * reported when there are none.
     */
    private void reportLogQuerySuccess(List<QueryLogUploadTaskRsp.Period> periods) {
        if (periods == null || periods.isEmpty()) return;
        QueryLogUploadTaskRsp rsp = new QueryLogUploadTaskRsp();
        rsp.result = periods;
        BcReporterHelper.queryUploadFileTaskSuc(rsp.toString());
    }

    // ==== 上报接口 ====

    /**
     * 上报文件上传地址
     */
    public void reportUpload(DiagnosisTask task, String uploadUrl, ReportCallback cb) {
        // A null task gives an empty id, which parseTaskId turns into 0 in the body while the raw
        // string is still passed to post.
        String taskId = task != null ? task.taskId() : "";
        Map<String, Object> body = new HashMap<>();
        body.put("taskId", parseTaskId(taskId));
        body.put("uploadUrl", uploadUrl);
        body.put("sourceType", 5);
        body.put("taskType", TaskTypeEnum.perf_diagnosis.getValue());
        body.put("sdkVersion", ApmReportClient.paramStr("sdkVer"));
        putTaskUserRole(body, task);

        // Status 3 in reportFailure and sourceType 5 here are fixed values of the two bodies;
        // "upload" and "status" name the step passed to post.
        ApmReportClient.post(Router.Cmd.AddUploadRecord, body,
            new int[]{0, ERR_UPLOAD_IDEMPOTENT},
            "upload", taskId, wrap(cb));
    }

    /**
     * 上报任务失败状态
     */
    public void reportFailure(DiagnosisTask task, String remark, ReportCallback cb) {
        String taskId = task != null ? task.taskId() : "";
        Map<String, Object> body = new HashMap<>();
        body.put("taskId", parseTaskId(taskId));
        body.put("status", 3);
        body.put("taskType", TaskTypeEnum.perf_diagnosis.getValue());
        body.put("remark", remark);
        putTaskUserRole(body, task);

        ApmReportClient.post(Router.Cmd.UpdateTaskStatus, body,
            new int[]{0, ERR_STATUS_IDEMPOTENT},
            "status", taskId, wrap(cb));
    }

    /**
     * Task values take priority, then the current client params; a key is left out of the body
     * when both are empty.
     */
    private static void putTaskUserRole(Map<String, Object> body, DiagnosisTask task) {
        String userId = task != null && !TextUtils.isEmpty(task.userId) ? task.userId : "";
        String roleId = task != null && !TextUtils.isEmpty(task.roleId) ? task.roleId : "";
        if (TextUtils.isEmpty(userId)) userId = ApmReportClient.paramStr("userId");
        if (TextUtils.isEmpty(roleId)) roleId = ApmReportClient.paramStr("roleId");
        if (!TextUtils.isEmpty(userId)) body.put("userId", userId);
        if (!TextUtils.isEmpty(roleId)) body.put("roleId", roleId);
    }

    /**
     * A null callback stays null; otherwise all three methods are forwarded, so a caller's own
     * onBusinessDone or onRetrying override is reached.
     */
    private static ApmReportClient.ReportCallback wrap(ReportCallback cb) {
        if (cb == null) return null;
        return new ApmReportClient.ReportCallback() {
            @Override public void onDone(boolean success) { cb.onDone(success); }
            @Override public void onBusinessDone(boolean success, int apiCode, String apiMsg) {
                cb.onBusinessDone(success, apiCode, apiMsg);
            }
            @Override public void onRetrying(String step, int remaining, long delaySec, boolean httpLayer) {
                cb.onRetrying(step, remaining, delaySec, httpLayer);
            }
        };
    }

    /**
     * Any parse failure yields 0, e.g. "" or "abc" gives 0 while "123" gives 123.
     */
    private static long parseTaskId(String taskIdStr) {
        try {
            return Long.parseLong(taskIdStr);
        } catch (Exception e) {
            return 0L;
        }
    }
}
