/*
 * Connects the report pipeline to ThinkingData: for its one target it looks up the reporter
 * created by ThinkingReporter.init and tracks the request's action as the event name. A missing
 * reporter yields a code -1 response instead of an exception, so the caller can record the
 * failure.
 */
package com.q1.common.biz.report;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.StrategyResponse;
import com.q1.common.reporter.strategy.ReportStrategy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks a report on the ThinkingData instance of its target, params and ext as event properties.
 */
public class ThinkingStrategy implements ReportStrategy {

    private final ReportTarget target;

    public ThinkingStrategy(ReportTarget target) {
        this.target = target;
    }

    @Override
    public ReportTarget getReportTarget() {
        return target;
    }

    @Override
    public StrategyResponse report(ReportRequest request) {
        ThinkingReporter reporter = ThinkingReporter.get(target);
        if (reporter == null) {
            return new StrategyResponse.StrategiesResponseBuilder().code(-1).msg("数数SDK未初始化, target=" + target).build();
        }
        // Params go in first and ext is laid over them, so an ext key with the same name wins:
        // params {a=1} with ext {a=2} sends a=2. Copying leaves the request's own map unchanged.
        Map<String, Object> properties = new HashMap<>(request.getParamsMaps());
        properties.putAll(request.getReportExtMaps());
        reporter.track(request.getAction(), new JSONObject(properties));
        return new StrategyResponse.StrategiesResponseBuilder().code(0).msg("数数上报成功, [ " + request.getAction() + " ]").build();
    }
}
