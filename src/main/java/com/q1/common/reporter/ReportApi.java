/*
 * Entry point of the reporting SDK. init stores the config and sets the init flag, then asks
 * ReportRetry to replay events stored in the database and requests cached before init. action
 * starts a request builder for one event.
 */
package com.q1.common.reporter;

import com.q1.common.reporter.entity.ReportConfig;
import com.q1.common.reporter.entity.ReportRequest;

/**
 * SDK上报接口
 * Q1报表SDK上报使用的接口，负责初始化配置和创建上报请求
 */
public class ReportApi {
    
    /**
     * 上报SDK初始化，保存配置信息并重新上报数据库及初始化前缓存的事件
     */
    public static void init(ReportConfig config) {
        ReportRepository.getInstance().setConfig(config);
        ReportRepository.getInstance().setInit(true);
        ReportRetry.getInstance().enqueueDBEvents();
        ReportRetry.getInstance().retryInitBeforeRequests();
    }
    
    /**
     * 创建上报请求Builder
     * @param action 上报事件
     * @return Builder
     */
    public static ReportRequest.Builder action(String action) {
        return new ReportRequest.Builder().action(action);
    }
    
}
