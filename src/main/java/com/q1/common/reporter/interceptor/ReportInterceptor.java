/*
 * Declares one link of the report chain. intercept reads the chain's request and strategies, then
 * either returns a response itself or passes a request on through proceed.
 */
package com.q1.common.reporter.interceptor;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.strategy.ReportStrategy;

import java.util.List;

/**
 * 上报责任链中的一环：处理请求后交给 chain.proceed，或直接返回结果终止上报
 */
public interface ReportInterceptor {

    /** 作用的上报平台，ALL 作用于所有目标 */
    ReportTarget.Platform targetPlatform();

    ReportResponse intercept(Chain chain);

    interface Chain {

        ReportRequest request();

        /** 当前目标的上报策略，主线程责任链中为 null */
        List<ReportStrategy> strategies();

        /**
         * Passes the request to the next link and returns that link's response.
         */
        ReportResponse proceed(ReportRequest request);
    }
}
