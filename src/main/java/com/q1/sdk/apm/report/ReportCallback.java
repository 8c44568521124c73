package com.q1.sdk.apm.report;

import java.util.Map;

/**
 * @deprecated 用 {@link ReportCallbackV2}。map 的 "action" 为事件名，其余为属性。
 */
@Deprecated
public interface ReportCallback {
    void apmReportEvent(Map<String, Object> map);
}
