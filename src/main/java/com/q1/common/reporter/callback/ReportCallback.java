/*
 * Receives one outcome for each target of a ReportCall: either the response or the runtime
 * exception that ended that target.
 */
package com.q1.common.reporter.callback;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.core.ReportCall;
import com.q1.common.reporter.entity.ReportResponse;

/**
 * 上报结果，每个目标回调一次，在上报线程上执行。
 */
public interface ReportCallback {

    void onSuccess(ReportCall call, ReportTarget target, ReportResponse response);

    void onFailed(ReportCall call, ReportTarget target, RuntimeException e);
}
