/*
 * Starts the SDK in three steps: it stores the application context, configures the report pipeline
 * and then starts APM.
 */
package com.q1.sdk.business;

import android.app.Application;

import com.q1.common.Q1ContextWrapper;
import com.q1.common.reporter.ReportApi;
import com.q1.common.reporter.ReportConstants;
import com.q1.common.reporter.entity.ReportConfig;
import com.q1.sdk.common.utils.MetaUtils;
import com.q1.sdk.report.ReportManager;
import com.q1.sdk.report.strategy.BCStartStrategy;

/**
 * The SDK's start: the game calls it once from its Application.onCreate.
 */
public class SDKInit {

    public static void init(Application application) {
        // Runs first so that code reading Q1ContextWrapper.getContext() during the later steps
        // finds it set.
        Q1ContextWrapper.init(application);
        // Reports retry with the default count and interval, carry the app key, and pass through
        // two strategies: BCStartStrategy and the one that initThinking returns.
        ReportApi.init(new ReportConfig.ReportConfigBuilder()
                .isRetry(true)
                .retryCount(ReportConstants.DEFAULT_RETRY_COUNT)
                .retryIntervalMillis(ReportConstants.DEFAULT_RETRY_INTERVAL_MILLIS)
                .appKey(MetaUtils.appKey())
                .addReportStrategy(new BCStartStrategy())
                .addReportStrategy(ReportManager.getInstance().initThinking(application))
                .build());
        ApmInit.initApm(application);
    }
}
