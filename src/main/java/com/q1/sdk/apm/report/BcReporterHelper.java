/*
 * Builds APM's own events and hands them to the host. report drops blacklisted events, merges
 * common properties with the event's own, then strips null values and blacklisted keys. It passes
 * the result as a ReportBean to the V2 callback, or, when none is set, as a map with the event
 * name under action to the older callback. The other methods only assemble property maps for fixed
 * event names.
 */
package com.q1.sdk.apm.report;

import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * APM 自身的事件上报：公共属性加事件属性，交给宿主注册的 ReportCallbackV2（未注册时走 ReportCallback）。
 */
public class BcReporterHelper {

    public static void apmInit() {
        report("apm_init", new HashMap<>());
    }

    public static void fileUploadSuc(String title, String file, String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", title);
        map.put("file", file);
        map.put("file_url", url);
        report("apm_file_upload_success", map);
    }

    public static void fileUploadFail(String title, String file) {
        Map<String, Object> map = new HashMap<>();
        map.put("file_type", title);
        map.put("file", file);
        report("apm_file_upload_fail", map);
    }

    public static void queryUploadFileTaskSuc(String result) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", result);
        report("apm_query_upload_task_success", map);
    }

    /**
     * 黑名单内的事件不报；公共属性先放，事件属性覆盖同名项，再去掉黑名单属性。
     */
    public static void report(String event, Map<String, Object> properties) {
        if (EventListManager.getInstance().isInBlackList(event)) {
            LogUtils.d(ApmTag.Q1_APM, "event in black list: " + event);
            return;
        }
        Map<String, Object> params = new HashMap<>(Properties.getPubProsForApmReport());
        params.putAll(properties);
        // Nulls are removed before the map becomes JSON or reaches the host, so a null file_url
        // simply disappears from the event.
        params.values().removeIf(v -> v == null);
        // Runs after merging, so a blacklisted key is removed even when the event itself set it.
        PropertiesManager.getInstance().removeBlackListed(params);
        ReportCallbackV2 v2 = Q1ApmSDK.getGlobalReportCallbackV2();
        if (v2 != null) {
            ReportBean bean = new ReportBean();
            bean.eventName = event;
            bean.extInfo = new JSONObject(params).toString();
            bean.params = params;
            v2.apmReportEventV2(bean);
        } else {
            // Added after blacklist removal, so the legacy map always carries action.
            params.put("action", event);
            Q1ApmSDK.getGlobalReportCallback().apmReportEvent(params);
        }
    }
}
