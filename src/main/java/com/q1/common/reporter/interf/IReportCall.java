/*
 * Starts a report, with or without a callback for its result.
 */
package com.q1.common.reporter.interf;

import com.q1.common.reporter.callback.ReportCallback;

public interface IReportCall {

    void track();

    void track(ReportCallback reportCallback);
}
