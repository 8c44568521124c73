package com.q1.sdk.apm.report;

/**
 * 游戏 manifest 的 meta-data（ApplicationInfo.metaData），与 SDK 的 MetaUtils 相同，另有 Bugly 的 app id。
 */
public class MetaUtils extends com.q1.sdk.common.utils.MetaUtils {

    public static String buglyAppId() {
        return get("BUGLY_APPID");
    }
}
