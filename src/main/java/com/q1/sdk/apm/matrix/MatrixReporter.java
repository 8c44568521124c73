/*
 * Turns Matrix issue reports into APM payloads. Frame-drop issues become block tasks queued on
 * TaskManager. ANR and signal-ANR JSON is tagged with a catch_type and published on the ANR
 * message bus. The two ANR paths keep separate static timestamps from SystemClock.elapsedRealtime,
 * so each kind is published at most once per 60 seconds, independently of the other. Calls that
 * arrive inside that window are dropped, not deferred.
 */
package com.q1.sdk.apm.matrix;

import android.os.SystemClock;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.task.TaskManager;
import com.q1.sdk.apm.utils.TimeSync;
import com.q1.sdk.apm.utils.TimeUtils;
import com.q1.sdk.apm.utils.cpu.CpuHelper;
import com.tencent.matrix.report.Issue;

import org.json.JSONException;
import org.json.JSONObject;

public class MatrixReporter {
    /**
     * -1 means no ANR has been published yet; otherwise this holds the elapsedRealtime of the last
     * publish. That clock counts from boot, so changing the wall clock does not shift the window.
     */
    private static long lastAnrReportTimeStamp = -1;
    private static long lastSignalAnrReportTimeStamp = -1;


    /**
     * Forwards an issue only when dropLevel or dropSum reports a positive DROPPED_FROZEN count;
     * any other issue is discarded without a report. For example, dropLevel 0 and dropSum 3 is
     * forwarded.
     */
    public static void reportFpsEvent(Issue issue){
        JSONObject jsonObject = new JSONObject();
        JSONObject content = issue.getContent();
        JSONObject dropLevel = content.optJSONObject("dropLevel");
        JSONObject dropSum = content.optJSONObject("dropSum");
        int dropped_frozen = dropLevel.optInt("DROPPED_FROZEN");
        int dropped_sum_frozen = dropSum.optInt("DROPPED_FROZEN");
        if (dropped_frozen > 0 || dropped_sum_frozen > 0){
            try {
                jsonObject.put("machine",content.optString("machine"));
                jsonObject.put("mem_free",content.optString("mem_free"));
                jsonObject.put("blockTime",TimeUtils.getDateTime(TimeSync.currentTimeMillis()));
                jsonObject.put("apm_version","1.18.0.2608");

                jsonObject.put("cpu_free", CpuHelper.getCpuFree(Q1ContextWrapper.getContext()));
                jsonObject.put("machine",content.optString("machine"));
                jsonObject.put("dropped_frozen",dropped_frozen);
                jsonObject.put("dropped_sum_frozen",dropped_sum_frozen);

                // The whole nested dropLevel and dropSum objects are included alongside the two
                // frozen counts pulled out above.
                jsonObject.put("dropLevel",content.optJSONObject("dropLevel"));
                jsonObject.put("dropSum",content.optJSONObject("dropSum"));

                jsonObject.put("fps",content.optString("fps"));
                jsonObject.put("process",content.optString("process"));

                // Uppercase duration keys from the issue content become lowercase snake_case
                // fields. optString turns a missing key into an empty string instead of failing.
                jsonObject.put("draw_duration",content.optString("DRAW_DURATION"));
                jsonObject.put("layout_measure_duration",content.optString("LAYOUT_MEASURE_DURATION"));
                jsonObject.put("total_duration",content.optString("TOTAL_DURATION"));
                jsonObject.put("sync_duration",content.optString("SYNC_DURATION"));

                jsonObject.put("animation_duration",content.optString("ANIMATION_DURATION"));
                jsonObject.put("input_handling_duration",content.optString("INPUT_HANDLING_DURATION"));
                jsonObject.put("drop_count",content.optString("DROP_COUNT"));
                // The payload is handed over as a JSON string. A JSONException from any put skips
                // this enqueue entirely.
                TaskManager.getInstance().addBlockV2Task(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Mutates the caller's object by adding catch_type and removing memory. Throttle trace: the
     * first call publishes because the stamp is -1. With the stamp at 100000 ms, a call at 150000
     * (diff 50000) is dropped and one at 160001 is published.
     */
    public static void reportAnr(JSONObject jsonObject){

        long curr = SystemClock.elapsedRealtime();
        LogUtils.w(ApmTag.Q1_APM_MATRIX, "curr :" + curr + ", lastAnrReportTimeStamp: " + lastAnrReportTimeStamp);
        LogUtils.w(ApmTag.Q1_APM_MATRIX, "curr - lastAnrReportTimeStamp:" + (curr - lastAnrReportTimeStamp));
        //每60秒报一次
        if (lastAnrReportTimeStamp == -1 || (lastAnrReportTimeStamp != -1  && (curr - lastAnrReportTimeStamp) > 60 * 1000)) {
            try {
                jsonObject.put("catch_type", "ANR");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only ANR payloads lose their memory field; signal-ANR payloads keep it.
            jsonObject.remove("memory");
            // Both ANR kinds use message type 64, so subscribers can tell them apart only by
            // catch_type.
            MsgPublisher.get().anrMsgBus().publishMsg(new Message(64, jsonObject));
            lastAnrReportTimeStamp = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Same 60-second throttle as reportAnr, but with its own timestamp, so an ANR and a signal ANR
     * can both publish within the same minute.
     */
    public static void reportSignalANR(JSONObject jsonObject){
        long curr = SystemClock.elapsedRealtime();
        if (lastSignalAnrReportTimeStamp == -1 || (lastSignalAnrReportTimeStamp != -1 &&(curr - lastSignalAnrReportTimeStamp) > 60 * 1000)) {
            try {
                jsonObject.put("catch_type", "SignalANR");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MsgPublisher.get().anrMsgBus().publishMsg(new Message(64, jsonObject));
            lastSignalAnrReportTimeStamp = SystemClock.elapsedRealtime();
        }
    }
}
