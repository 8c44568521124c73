package com.q1.sdk.apm.utils;

import com.q1.sdk.common.config.CommonConfig;

public class EnvironmentUtils {

    /**
     * @return 宿主 apk 是否 debuggable（决定请求测试环境还是正式环境）
     */
    public static boolean isApkInDebug() {
        return CommonConfig.isDebug();
    }
}
