/*
 * Ends the chain by running every strategy of the current target on the request and folding their
 * results into one ReportResponse. intercept never calls proceed, so no link placed after this one
 * is reached.
 */
package com.q1.common.reporter.interceptor;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.entity.StrategyResponse;
import com.q1.common.reporter.strategy.ReportStrategy;

import java.util.List;

/**
 * 责任链最后一环：交给当前目标的每个上报策略，任一失败即失败
 */
public class StrategiesInterceptor implements ReportInterceptor {

    @Override
    public ReportTarget.Platform targetPlatform() {
        return ReportTarget.Platform.ALL;
    }

    @Override
    public ReportResponse intercept(Chain chain) {
        List<ReportStrategy> strategies = chain.strategies();
        // A null or empty list yields code -1 before any strategy runs.
        if (strategies == null || strategies.isEmpty()) {
            return new ReportResponse.ReportResponseBuilder().code(-1).msg("没有对应目标的上报策略").build();
        }
        StrategyResponse result = null;
        for (ReportStrategy strategy : strategies) {
            StrategyResponse response = strategy.report(chain.request());
            // The first response is kept, then any non-zero code replaces it, so the last failing
            // strategy wins. For example, codes 0, -1, 0 give -1, and every strategy still runs
            // after a failure.
            if (result == null || response.getCode() != 0) {
                result = response;
            }
        }
        return new ReportResponse.ReportResponseBuilder().code(result.getCode()).msg(result.getMsg()).build();
    }
}
