/*
 * Sends a request to the single target it names, returning a StrategyResponse that
 * StrategiesInterceptor folds into the chain result.
 */
package com.q1.common.reporter.strategy;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.StrategyResponse;

/**
 * 把请求送到一个上报目标；code 0 表示成功
 */
public interface ReportStrategy {

    ReportTarget getReportTarget();

    StrategyResponse report(ReportRequest request);
}
