package com.q1.sdk.apm.report;

import android.content.Context;
import android.os.Bundle;

import com.q1.common.Q1ContextWrapper;

/**
 * 游戏 manifest 的 meta-data（ApplicationInfo.metaData）。
 */
public class MetaUtils {

    public static String appId() {
        return meta("Q1_APP_ID");
    }

    public static String appKey() {
        return meta("Q1_APP_KEY");
    }

    /** @return Q1_PID，缺失或非数字时为 0 */
    public static int pid() {
        try {
            return Integer.parseInt(meta("Q1_PID").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String buglyAppId() {
        return meta("BUGLY_APPID");
    }

    private static String meta(String key) {
        Context ctx = Q1ContextWrapper.getContext();
        Bundle metaData = ctx == null ? null : ctx.getApplicationInfo().metaData;
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
