/*
 * Sets up the SDK's ThinkingData reporter and forwards account logins to chosen ThinkingData
 * targets. initThinking configures and starts ThinkingReporter for THINKING_SDK and returns a
 * strategy bound to that target. thinkingAttributesBuilder collects targets and then logs an
 * account id into each one that has a reporter.
 */
package com.q1.sdk.report;

import android.content.Context;

import com.q1.common.biz.report.ThinkingReporter;
import com.q1.common.biz.report.ThinkingStrategy;
import com.q1.common.biz.report.entity.InitConfig;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.strategy.ReportStrategy;
import com.q1.common.util.ResUtils;
import com.q1.sdk.common.utils.MetaUtils;
import com.q1.sdk.report.platform.thinking.ThinkingDelegateService;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The SDK's ThinkingData instance: its init and account calls.
 */
public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts ThinkingData for THINKING_SDK, with ThinkingDelegateService supplying its properties.
     *
     * @return the strategy that reports to it
     */
    public ReportStrategy initThinking(Context context) {
        InitConfig config = new InitConfig();
        config.appId = MetaUtils.appId();
        // The resource value goes through Boolean.parseBoolean, so only "true" in any case turns
        // this on. A missing or different value leaves it false.
        config.adjustBackTo = Boolean.parseBoolean(ResUtils.getStringValue(context, "Q1_BC_ADJUST_BACKTO_THINKING"));
        // The delegate service gets the same config object that init receives.
        ThinkingReporter.init(context, config, new ThinkingDelegateService(config), ReportTarget.THINKING_SDK);
        return new ThinkingStrategy(ReportTarget.THINKING_SDK);
    }

    public ThinkingAttributesBuilder thinkingAttributesBuilder() {
        return new ThinkingAttributesBuilder();
    }

    /**
     * Account calls on the chosen ThinkingData instances.
     */
    public static class ThinkingAttributesBuilder {
        /**
         * LinkedHashSet drops duplicate targets and keeps the order they were added in, so login
         * reaches each target once, in that order.
         */
        private final Set<ReportTarget> targets = new LinkedHashSet<>();

        public ThinkingAttributesBuilder addThinking(ReportTarget target) {
            targets.add(target);
            return this;
        }

        public void login(String accountId) {
            for (ReportTarget target : targets) {
                ThinkingReporter reporter = ThinkingReporter.get(target);
                // A target for which ThinkingReporter.get returns null is skipped without any
                // error.
                if (reporter != null) {
                    reporter.login(accountId);
                }
            }
        }
    }
}
