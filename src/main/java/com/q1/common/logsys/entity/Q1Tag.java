package com.q1.common.logsys.entity;

/**
 * The area a log line or a reported event comes from.
 */
public enum Q1Tag {
    Q1_SDK,
    Q1_INIT,
    Q1_LOGIN,
    Q1_PAY,
    Q1_HTTP,
    Q1_REPORT,
    Q1_APM,
    Q1_DEVICE
}
