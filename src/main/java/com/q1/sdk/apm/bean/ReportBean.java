package com.q1.sdk.apm.bean;

import java.util.Map;

/**
 * 交给 ReportCallbackV2 的一条 APM 事件：extInfo 为 params 的 JSON 文本。
 */
public class ReportBean {
    public String eventName;
    public String extInfo;
    public Map<String, Object> params;
}
