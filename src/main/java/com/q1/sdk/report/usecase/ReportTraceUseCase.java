package com.q1.sdk.report.usecase;

import com.q1.common.logsys.Q1Logger;
import com.q1.common.logsys.entity.Q1Tag;
import com.q1.common.logsys.entity.ReportFrom;
import com.q1.common.reporter.ReportTarget;
import com.q1.sdk.report.constants.enums.EventReportEnum;
import com.q1.sdk.report.constants.enums.LoginWayEnum;
import com.q1.sdk.report.data.EventStatusEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login trace: opened at loginBegin, collects the platform steps, and is reported as one event
 * (login_way, steps, duration in ms) when the login ends. Steps outside an open trace are dropped.
 */
public class ReportTraceUseCase {

    private EventReportEnum event;
    private LoginWayEnum loginWay;
    private long startTime;
    private final List<Map<String, Object>> steps = new ArrayList<>();

    public synchronized void startLoginTrace(EventReportEnum event, LoginWayEnum loginWay) {
        this.event = event;
        this.loginWay = loginWay;
        this.startTime = System.currentTimeMillis();
        steps.clear();
    }

    public synchronized void reportTraceEvent(EventStatusEntity status) {
        if (event != null) {
            steps.add(status.toMap());
        }
    }

    /**
     * @return ms since the open trace started, or -1 when none is open
     */
    public synchronized long getLoginDuration() {
        return event == null ? -1 : System.currentTimeMillis() - startTime;
    }

    public synchronized void endLoginReportTrace() {
        if (event == null) {
            return;
        }
        Map<String, Object> ext = new HashMap<>();
        ext.put("login_way", loginWay.getWay());
        ext.put("steps", new ArrayList<>(steps));
        ext.put("duration", getLoginDuration());
        Q1Logger.builder(ReportFrom.FROM_SDK, Q1Tag.Q1_LOGIN)
                .action(event.name())
                .ext(ext)
                .target(ReportTarget.BC_START, ReportTarget.THINKING_SDK)
                .track();
        event = null;
        steps.clear();
    }
}
