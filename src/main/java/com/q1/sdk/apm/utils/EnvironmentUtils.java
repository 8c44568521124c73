package com.q1.sdk.apm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.q1.common.Q1ContextWrapper;

public class EnvironmentUtils {

    /**
     * @return 宿主 apk 是否 debuggable（决定请求测试环境还是正式环境）
     */
    public static boolean isApkInDebug() {
        Context ctx = Q1ContextWrapper.getContext();
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
