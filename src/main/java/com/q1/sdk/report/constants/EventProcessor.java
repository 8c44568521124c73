package com.q1.sdk.report.constants;

import com.q1.sdk.report.data.SDKBaseReportData;

/**
 * Hooks around the reporting of one event: before may add to the data that is sent.
 */
public interface EventProcessor {

    void beforeReportProcess(EventEnums eventEnums, SDKBaseReportData reportData);

    void afterReportProcess(EventEnums eventEnums, SDKBaseReportData reportData);
}
