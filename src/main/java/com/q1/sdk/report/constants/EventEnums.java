package com.q1.sdk.report.constants;

import com.q1.common.reporter.ReportTarget;

/**
 * The SDK's events: the name is the constant's name. Each goes to the BC log and ThinkingData unless
 * it names its targets.
 */
public enum EventEnums {
    feedbackResult,
    getConfigSuc,
    getConfigFail,
    loginBegin,
    loginCancel(new LoginEventProcessor()),
    loginFail(new LoginEventProcessor()),
    sdkLoginError,
    loginSuc(new LoginEventProcessor()),
    sdkLogin,
    sdkRegister,
    loginRefreshSuc,
    loginRefreshFail,
    bindBegin,
    bindSuc,
    bindCancel,
    bindFail,
    unBindBegin,
    unBindSuc,
    unBindCancel,
    unBindFail,
    payBegin,
    payOrder,
    payOrderSuc,
    payOrderFail,
    payEnd,
    payError,
    payCancel,
    payPending,
    payCheck,
    payCheckOk,
    payCheckError,
    platformCall,
    platformSuc,
    platformCancel,
    platformFail,
    sdkInitEnd,
    requestInfo,
    /** tracked by the ThinkingData instance itself once it is up */
    thinking_init_suc(null, ReportTarget.THINKING_SDK);

    private final EventProcessor eventProcessor;
    private final ReportTarget[] reportTargets;

    EventEnums() {
        this(null);
    }

    EventEnums(EventProcessor eventProcessor) {
        this(eventProcessor, ReportTarget.BC_START, ReportTarget.THINKING_SDK);
    }

    EventEnums(EventProcessor eventProcessor, ReportTarget... reportTargets) {
        this.eventProcessor = eventProcessor;
        this.reportTargets = reportTargets;
    }

    public String getEventName() {
        return name();
    }

    /** @return the processor of this event, or null */
    public EventProcessor getEventProcessor() {
        return eventProcessor;
    }

    public ReportTarget[] reportTargets() {
        return reportTargets.clone();
    }
}
