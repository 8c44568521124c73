package com.q1.sdk.report.constants;

import com.q1.sdk.common.service.CacheFactory;
import com.q1.sdk.report.data.SDKBaseReportData;
import com.q1.sdk.report.usecase.ReportTraceUseCase;

/**
 * Puts the time since loginBegin (login_duration, ms) on the events that end a login, while its
 * trace is open.
 */
class LoginEventProcessor implements EventProcessor {

    @Override
    public void beforeReportProcess(EventEnums eventEnums, SDKBaseReportData reportData) {
        long duration = CacheFactory.obtainUseCase(ReportTraceUseCase.class).getLoginDuration();
        if (duration >= 0) {
            reportData.put("login_duration", duration);
        }
    }

    @Override
    public void afterReportProcess(EventEnums eventEnums, SDKBaseReportData reportData) {
    }
}
