/*
 * String tags passed to LogUtils and logcat so that each APM area's lines can be filtered apart.
 */
package com.q1.sdk.apm.log;

/**
 * APM 日志 tag。
 */
public class ApmTag {
    public static final String Q1_APM = "Q1_APM";
    public static final String Q1_APM_UPLOAD = "Q1_APM_UPLOAD";
    public static final String Q1_APM_DB = "Q1_APM_DB";
    public static final String Q1_APM_HTTP = "Q1_APM_HTTP";
    public static final String Q1_APM_MATRIX = "Q1_APM_MATRIX";
}
