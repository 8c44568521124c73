/*
 * Holds the reporting settings: whether and how often to retry, the signing key, two interceptor
 * lists and the set of strategies. Values are set only through ReportConfigBuilder, which writes
 * into one instance and returns that same object from build. Unset numbers stay 0 and the
 * collections start empty.
 */
package com.q1.common.reporter.entity;

import com.q1.common.reporter.interceptor.ReportInterceptor;
import com.q1.common.reporter.strategy.ReportStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 上报配置：重试、签名密钥、拦截器与各目标的上报策略
 */
public class ReportConfig {

    /**
     * Read by ReportRetry: when false, retryCount is ignored and a report is tried once.
     */
    private boolean isRetry;
    private boolean isUsingBlack;
    private boolean isUsingWhite;
    /**
     * The number of extra attempts after the first; ReportRetry treats a negative value as zero.
     */
    private int retryCount;
    private long retryIntervalMillis;
    private String appKey;
    /**
     * The collections are final and their getters return them directly, so callers add to them in
     * place.
     */
    private final List<ReportInterceptor> mainThreadInterceptors = new ArrayList<>();
    private final List<ReportInterceptor> interceptors = new ArrayList<>();
    /**
     * A HashSet, so adding the same strategy instance twice keeps one, and iteration order is not
     * defined.
     */
    private final HashSet<ReportStrategy> reportStrategies = new HashSet<>();

    public boolean isRetry() {
        return isRetry;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryIntervalMillis() {
        return retryIntervalMillis;
    }

    /** 上报签名所用的应用密钥 */
    public String getAppKey() {
        return appKey;
    }

    public List<ReportInterceptor> getMainThreadInterceptors() {
        return mainThreadInterceptors;
    }

    public List<ReportInterceptor> getInterceptors() {
        return interceptors;
    }

    public HashSet<ReportStrategy> getReportStrategies() {
        return reportStrategies;
    }

    public static class ReportConfigBuilder {
        private final ReportConfig config = new ReportConfig();

        public ReportConfigBuilder isRetry(boolean isRetry) {
            config.isRetry = isRetry;
            return this;
        }

        public ReportConfigBuilder isUsingBlack(boolean isUsingBlack) {
            config.isUsingBlack = isUsingBlack;
            return this;
        }

        public ReportConfigBuilder isUsingWhite(boolean isUsingWhite) {
            config.isUsingWhite = isUsingWhite;
            return this;
        }

        public ReportConfigBuilder retryCount(int retryCount) {
            config.retryCount = retryCount;
            return this;
        }

        public ReportConfigBuilder retryIntervalMillis(long retryIntervalMillis) {
            config.retryIntervalMillis = retryIntervalMillis;
            return this;
        }

        public ReportConfigBuilder appKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public ReportConfigBuilder addReportStrategy(ReportStrategy strategy) {
            config.reportStrategies.add(strategy);
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so later builder calls still
         * change it.
         */
        public ReportConfig build() {
            return config;
        }
    }
}
