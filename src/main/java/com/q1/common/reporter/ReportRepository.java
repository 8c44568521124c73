/*
 * Process-wide singleton that holds the SDK configuration, the init flag and the queue of requests
 * made before init. ReportApi.init writes the config and the flag. ReportCall reads the flag to
 * decide whether to cache a request, and reads the config for interceptors and strategies. The
 * fields are volatile and the queue is concurrent because these calls may come from different
 * threads.
 */
package com.q1.common.reporter;

import com.q1.common.reporter.entity.ReportConfig;
import com.q1.common.reporter.entity.ReportRequest;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 上报配置库,主要用于上报控制信息的获取和缓存
 */
public class ReportRepository {
    
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static ReportRepository sReportRepository;
    
    /**
     * SDK未初始化时缓存的上报事件队列; threads may add while init drains it.
     */
    private final Queue<ReportRequest> initBeforeSdkReport = new ConcurrentLinkedQueue<>();
    
    public static ReportRepository getInstance() {
        if (sReportRepository == null) {
            synchronized (ReportRepository.class) {
                if (sReportRepository == null) {
                    sReportRepository = new ReportRepository();
                }
            }
        }
        return sReportRepository;
    }
    
    /**
     * 上报SDK初始化状态
     */
    private volatile boolean isInit = false;

    private volatile ReportConfig config;
    
    /**
     * 获取SDK未初始化的事件对列
     */
    public Queue<ReportRequest> getInitBeforeSdkReport() {
        return initBeforeSdkReport;
    }
    
    /**
     * 添加上报事件到SDK未初始化事件队列
     */
    public void addInitBeforeSdkReport(ReportRequest request) {
        this.initBeforeSdkReport.add(request);
    }

    /**
     * SDK是否初始化
     */
    public boolean isInit() {
        return isInit;
    }

    /**
     * 设置SDK初始化状态
     */
    public void setInit(boolean init) {
        isInit = init;
    }

    /**
     * 设置SDK配置
     */
    public void setConfig(ReportConfig config) {
        this.config = config;
    }

    /**
     * 获取SDK配置，未设置时返回默认配置
     */
    public ReportConfig getConfig() {
        // Until init supplies a config, each call builds a fresh default one, so changes made to
        // the returned object are not kept.
        if (config == null) {
            return defaultConfig();
        }
        return config;
    }

    /**
     * The default turns on retry and both boolean flags, and takes the retry count and interval
     * from ReportConstants.
     */
    private ReportConfig defaultConfig() {
        return new ReportConfig.ReportConfigBuilder()
                .isRetry(true)
                .isUsingBlack(true)
                .isUsingWhite(true)
                .retryCount(ReportConstants.DEFAULT_RETRY_COUNT)
                .retryIntervalMillis(ReportConstants.DEFAULT_RETRY_INTERVAL_MILLIS)
                .build();
    }
}
