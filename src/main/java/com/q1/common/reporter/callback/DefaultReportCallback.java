/*
 * A ReportCallback that only logs each target's outcome with the request's action, successes at
 * info level and failures at error level.
 */
package com.q1.common.reporter.callback;

import com.q1.common.logsys.entity.Q1Tag;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.core.ReportCall;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.util.CommLogUtils;

/**
 * 只打印结果的回调
 */
public class DefaultReportCallback implements ReportCallback {

    @Override
    public void onSuccess(ReportCall call, ReportTarget target, ReportResponse response) {
        CommLogUtils.i(Q1Tag.Q1_REPORT, "上报成功, target=" + target + ", action=" + call.getRequest().getAction());
    }

    @Override
    public void onFailed(ReportCall call, ReportTarget target, RuntimeException e) {
        CommLogUtils.e(Q1Tag.Q1_REPORT, "上报失败, target=" + target + ", action=" + call.getRequest().getAction()
                + ", " + e.getMessage());
    }
}
