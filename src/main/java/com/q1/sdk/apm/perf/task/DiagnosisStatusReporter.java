/*
 * Sends diagnosis lifecycle events to the host app's registered report callback, all under one
 * fixed event name. Each event carries a task id, a stage label and a status label, plus an
 * optional reason and detail map, built from the string constants below and the detail helpers.
 * track puts both a params map and its JSON text into a ReportBean and hands it to Q1ApmSDK's
 * global V2 callback. With no callback registered, the event is dropped after a warning, and any
 * failure is logged rather than thrown to the caller.
 */
package com.q1.sdk.apm.perf.task;

import android.text.TextUtils;

import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class DiagnosisStatusReporter {

    /**
     * Every status event uses this name, so the diagnosis_stage and diagnosis_status fields, not
     * the event name, tell events apart.
     */
    public static final String EVENT_NAME = "apm_performance_diagnosis_status";

    private static final String KEY_TASK_ID = "task_id";
    private static final String KEY_DIAGNOSIS_STAGE = "diagnosis_stage";
    private static final String KEY_DIAGNOSIS_STATUS = "diagnosis_status";
    private static final String KEY_REASON = "reason";
    private static final String KEY_DETAIL = "detail";

    private static final String KEY_REMAINING_ATTEMPTS = "remaining_attempts";
    private static final String KEY_RETRY_DELAY = "retry_delay";
    private static final String KEY_ATTEMPT_CONSUMED = "attempt_consumed";
    private static final String KEY_UPLOAD_URL = "upload_url";
    private static final String KEY_ZIP_PATH = "zip_path";
    private static final String KEY_CODE = "code";

    /**
     * Status values sent unchanged in diagnosis_status.
     */
    public static final String STATUS_RECEIVED = "received";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_RUNNING = "running";
    public static final String STATUS_PENDING_LOCAL_PERSISTENCE = "pending_local_persistence";
    public static final String STATUS_BUSINESS_REJECTED = "business_rejected";
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_RETRYING = "retrying";
    public static final String STATUS_BLOCKED = "blocked";

    /**
     * Stage labels sent in diagnosis_stage; they are separate from the integer codes in
     * DiagnosisStage and name reporting steps rather than stored stages.
     */
    public static final String STAGE_TASK_RECEIVED = "task_received";
    public static final String STAGE_TASK_REJECTED = "task_rejected";
    public static final String STAGE_TASK_STARTED = "task_started";
    public static final String STAGE_TASK_PAUSED = "task_paused";
    public static final String STAGE_TASK_RESUMED = "task_resumed";
    public static final String STAGE_TASK_PENDING_NEXT_LAUNCH = "task_pending_next_launch";
    public static final String STAGE_TASK_PACKAGED = "task_packaged";
    public static final String STAGE_TASK_OSS_UPLOAD_SUCCESS = "task_oss_upload_success";
    public static final String STAGE_TASK_UPLOAD_RETRY_PERSIST_FAILED = "task_upload_retry_persist_failed";
    public static final String STAGE_TASK_UPLOAD_STARTED = "task_upload_started";
    public static final String STAGE_TASK_UPLOAD_SUCCESS = "task_upload_success";
    public static final String STAGE_TASK_UPLOAD_FAILED = "task_upload_failed";
    public static final String STAGE_TASK_UPLOAD_RECORD_STARTED = "task_upload_record_started";
    public static final String STAGE_TASK_FAILURE_STATUS_FINISHED = "task_failure_status_finished";
    public static final String STAGE_TASK_FAILURE_TRANSITION_PERSIST_FAILED = "task_failure_transition_persist_failed";

    /**
     * Reason strings go into the reason field unchanged, so receivers must match them exactly,
     * including the spaces in the invalid-task and zip-creation reasons.
     */
    public static final String REASON_INVALID_TASK = "invalid task";
    public static final String REASON_CONCURRENT_RUNNING = "concurrent_running";
    public static final String REASON_BATTERY_BELOW_15_PERCENT = "battery_below_15_percent";
    public static final String REASON_DISK_SPACE_BELOW_200MB = "disk_space_below_200mb";
    public static final String REASON_THERMAL_STATE_SERIOUS_OR_CRITICAL = "thermal_state_serious_or_critical";
    public static final String REASON_FAILURE_STATE_PERSIST_FAILED = "failure_state_persist_failed";
    public static final String REASON_TERMINAL_RECORD_PERSIST_FAILED = "terminal_record_persist_failed";
    public static final String REASON_BACKGROUND = "background";
    public static final String REASON_FOREGROUND = "foreground";
    public static final String REASON_EXPIRED = "expired";
    public static final String REASON_APP_TERMINATED = "app_terminated";
    public static final String REASON_APP_TERMINATED_WITHOUT_DIAGNOSIS_FILES = "app_terminated_without_diagnosis_files";
    public static final String REASON_DIAGNOSIS_ZIP_MISSING = "diagnosis_zip_missing";
    public static final String REASON_RETRY_STATE_PERSIST_FAILED = "retry_state_persist_failed";
    public static final String REASON_CREATE_DIAGNOSIS_ZIP_FAILED = "create diagnosis zip failed";
    public static final String REASON_DISK_SPACE_BELOW_100MB = "disk_space_below_100mb";
    public static final String REASON_UPLOAD_RECORD_BUSINESS_FAILURE = "upload_record_business_failure";
    public static final String REASON_UPLOAD_RECORD_INVALID = "upload_record_invalid";
    public static final String REASON_UPLOAD_RECORD_PERSIST_FAILED = "upload_record_persist_failed";
    public static final String REASON_OSS_UPLOAD_FAILURE = "oss_upload_failure";
    public static final String REASON_STATUS_BUSINESS_FAILURE = "status_business_failure";

    private DiagnosisStatusReporter() {
    }

    public static void track(String taskId, String diagnosisStage, String diagnosisStatus) {
        // Shorthand for events with no reason or detail; both keys are then left out of the
        // payload.
        track(taskId, diagnosisStage, diagnosisStatus, null, null);
    }

    public static void track(String taskId, String diagnosisStage,
                             String diagnosisStatus, String reason, Map<String, Object> detail) {
        // All three identifying fields are required; if any is null or empty the event is dropped
        // without a log line.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(diagnosisStage) || TextUtils.isEmpty(diagnosisStatus)) {
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put(KEY_TASK_ID, taskId);
            params.put(KEY_DIAGNOSIS_STAGE, diagnosisStage);
            params.put(KEY_DIAGNOSIS_STATUS, diagnosisStatus);
            if (!TextUtils.isEmpty(reason)) {
                params.put(KEY_REASON, reason);
            }
            // An empty detail map is treated like null and left out, so receivers see either a
            // populated detail object or no detail key at all.
            if (detail != null && !detail.isEmpty()) {
                params.put(KEY_DETAIL, detail);
            }

            ReportBean report = new ReportBean();
            report.eventName = EVENT_NAME;
            // extInfo carries the same params serialized as JSON text, while params keeps the map
            // itself for callbacks that read it directly.
            report.extInfo = new JSONObject(params).toString();
            report.params = params;
            // The callback is looked up once for this null check and again for the call; a null
            // result only logs a warning.
            if (Q1ApmSDK.getGlobalReportCallbackV2() == null) {
                LogUtils.w(ApmTag.Q1_APM_UPLOAD, "Diagnosis status report skipped, ReportCallbackV2 is null");
                return;
            }
            LogUtils.i(ApmTag.Q1_APM_UPLOAD, "Diagnosis status report, apmReportEventV2(), eventName="
                    + EVENT_NAME + ", stage=" + diagnosisStage + ", status=" + diagnosisStatus);
            Q1ApmSDK.getGlobalReportCallbackV2().apmReportEventV2(report);
        } catch (Throwable e) {
            LogUtils.e(ApmTag.Q1_APM_UPLOAD, "DiagnosisStatusReporter track exception: " + e.getMessage());
        }
    }

    /**
     * Each detail helper returns a new mutable HashMap that callers may extend before passing it
     * to track.
     */
    public static Map<String, Object> detailRemainingAttempts(int remainingAttempts) {
        Map<String, Object> detail = new HashMap<>();
        detail.put(KEY_REMAINING_ATTEMPTS, remainingAttempts);
        return detail;
    }

    public static Map<String, Object> detailRetry(int remainingAttempts, int retryDelay) {
        Map<String, Object> detail = detailRemainingAttempts(remainingAttempts);
        detail.put(KEY_RETRY_DELAY, retryDelay);
        return detail;
    }

    /**
     * Builds on detailRetry: for example, detailOfflineRetry(2, 30) yields remaining_attempts 2,
     * retry_delay 30 and attempt_consumed false.
     */
    public static Map<String, Object> detailOfflineRetry(int remainingAttempts, int retryDelay) {
        Map<String, Object> detail = detailRetry(remainingAttempts, retryDelay);
        detail.put(KEY_ATTEMPT_CONSUMED, false);
        return detail;
    }

    public static Map<String, Object> detailUploadUrl(String uploadUrl) {
        Map<String, Object> detail = new HashMap<>();
        detail.put(KEY_UPLOAD_URL, uploadUrl);
        return detail;
    }

    public static Map<String, Object> detailZipPath(String zipPath) {
        Map<String, Object> detail = new HashMap<>();
        detail.put(KEY_ZIP_PATH, zipPath);
        return detail;
    }

    /**
     * The int is boxed into the map and appears as a number in extInfo.
     */
    public static Map<String, Object> detailCode(int code) {
        Map<String, Object> detail = new HashMap<>();
        detail.put(KEY_CODE, code);
        return detail;
    }
}
