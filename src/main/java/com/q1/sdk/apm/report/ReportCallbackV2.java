/*
 * Host-implemented receiver for APM events as ReportBean; BcReporterHelper prefers it over
 * ReportCallback when one is set.
 */
package com.q1.sdk.apm.report;

import com.q1.sdk.apm.bean.ReportBean;

/**
 * 宿主接收 APM 事件的回调。
 */
public interface ReportCallbackV2 {
    void apmReportEventV2(ReportBean reportBean);
}
