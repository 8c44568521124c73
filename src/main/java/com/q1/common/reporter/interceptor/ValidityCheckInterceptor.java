/*
 * Stops the chain with code -1 when the request's action is null or empty, and otherwise forwards
 * the same request unchanged through proceed.
 */
package com.q1.common.reporter.interceptor;

import android.text.TextUtils;

import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.entity.ReportResponse;

/**
 * 责任链第一环：没有事件名的请求不上报
 */
public class ValidityCheckInterceptor implements ReportInterceptor {

    @Override
    public ReportTarget.Platform targetPlatform() {
        return ReportTarget.Platform.ALL;
    }

    @Override
    public ReportResponse intercept(Chain chain) {
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(chain.request().getAction())) {
            return new ReportResponse.ReportResponseBuilder().code(-1).msg("上报事件名为空").build();
        }
        return chain.proceed(chain.request());
    }
}
