package com.q1.sdk.report.constants.enums;

/**
 * Traced flows; each is reported under its name when its trace ends.
 */
public enum EventReportEnum {
    q1SdkLogin
}
