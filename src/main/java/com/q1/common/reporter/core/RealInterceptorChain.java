/*
 * Runs a list of ReportInterceptor in order, handing each one a new chain positioned one step
 * further. An interceptor continues by calling proceed, or stops the request by returning its own
 * response. The strategies list travels unchanged through every link for the interceptors that
 * need it.
 */
package com.q1.common.reporter.core;

import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.interceptor.ReportInterceptor;
import com.q1.common.reporter.strategy.ReportStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 按顺序执行拦截器；所有拦截器都放行时返回 code 0
 */
public class RealInterceptorChain implements ReportInterceptor.Chain {

    private final List<ReportInterceptor> interceptors;
    private final ArrayList<ReportStrategy> strategies;
    private final ReportRequest request;
    private final int index;

    public RealInterceptorChain(List<ReportInterceptor> interceptors, ArrayList<ReportStrategy> strategies,
                                ReportRequest request, int index) {
        this.interceptors = interceptors;
        this.strategies = strategies;
        this.request = request;
        this.index = index;
    }

    @Override
    public ReportRequest request() {
        return request;
    }

    @Override
    public List<ReportStrategy> strategies() {
        return strategies;
    }

    @Override
    public ReportResponse proceed(ReportRequest request) {
        // Past the last interceptor the chain ends with code 0. With two interceptors: index 0
        // runs interceptor 0, its proceed runs interceptor 1, and that one's proceed returns code
        // 0.
        if (index >= interceptors.size()) {
            return new ReportResponse.ReportResponseBuilder().code(0).build();
        }
        // The request passed in here, which the current interceptor may have replaced, is the one
        // the next interceptor sees.
        RealInterceptorChain next = new RealInterceptorChain(interceptors, strategies, request, index + 1);
        return interceptors.get(index).intercept(next);
    }
}
