/*
 * Hands out the developer log config, starting from ConfigBean defaults. The first getLogConfig
 * call made while a context exists starts one asynchronous GET. Until a valid reply arrives, and
 * for good if it fails, callers get the defaults. A valid reply replaces the held config and is
 * passed to GlobalConfig.
 */
package com.q1.sdk.apm.core;

import com.q1.common.Q1ContextWrapper;
import com.q1.common.net.callback.BaseResponseCallback;
import com.q1.common.util.HttpUtils;
import com.q1.sdk.apm.config.ConfigBean;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.network.ApmReportClient;
import com.q1.sdk.apm.network.HttpHelper;
import com.q1.sdk.apm.network.Router;
import com.q1.sdk.apm.report.Properties;

import java.util.HashMap;
import java.util.Map;

/**
 * 开发者日志配置：首次取用时向 appsetting/developer 拉取一次，拿到后交给 GlobalConfig 生效；之前用默认配置。
 */
public class LogRepository {

    private static final LogRepository INSTANCE = new LogRepository();
    /**
     * volatile so that a replacement made in the network callback is seen by threads calling
     * getLogConfig.
     */
    private volatile ConfigBean config = new ConfigBean();
    private volatile boolean requested;

    /** appsetting/developer 的应答。 */
    static class ConfigRsp {
        int errorCode;
        String message;
        ConfigBean result;
    }

    public static LogRepository getInstance() {
        return INSTANCE;
    }

    public ConfigBean getLogConfig() {
        // requested is set before fetch, so a failed request is not retried in this process. While
        // there is no context nothing is sent, and a later call can try again.
        if (!requested && Q1ContextWrapper.getContext() != null) {
            requested = true;
            fetch();
        }
        return config;
    }

    private void fetch() {
        Map<String, Object> params = new HashMap<>();
        params.put("AppId", String.valueOf(Properties.getParam("appid")));
        params.put("Pid", Properties.getParam("pid"));
        params.put("ClientType", 2);
        params.put("Uuid", ApmReportClient.paramStr("uuid"));
        params.put("EncryptFlag", 4);
        // The timestamp is in milliseconds. The map goes through HttpHelper.putSignParams before
        // the GET is built from it.
        params.put("timestamp", System.currentTimeMillis());
        HttpHelper.putSignParams(params, null);
        // The anonymous subclass fixes ConfigRsp as the callback's type argument, which
        // HttpUtils.get reads by reflection to parse the reply.
        HttpUtils.get(Router.makeUrl(Router.Cmd.GET_APPSETTING_DEVELOPER), params, new BaseResponseCallback<ConfigRsp>() {
            @Override
            public void onSuccess(ConfigRsp rsp) {
                // A null reply, a non-zero errorCode or a missing result is only logged, and the
                // current config stays in place.
                if (rsp == null || rsp.errorCode != 0 || rsp.result == null) {
                    LogUtils.w(ApmTag.Q1_APM_HTTP, "developer config rejected: " + (rsp == null ? "" : rsp.message));
                    return;
                }
                config = rsp.result;
                GlobalConfig.setConfigBean(rsp.result);
            }

            @Override
            public void onFailure(int code, Throwable e) {
                LogUtils.w(ApmTag.Q1_APM_HTTP, "developer config failed: " + (e == null ? code : e.getMessage()));
            }
        });
    }
}
