/*
 * Picks the base URL for each SDK endpoint, and callers append the command's path to it.
 * getNormalHost chooses between debug and release hosts by CommonConfig.isDebug(). LOG_START goes
 * to the app-data hosts, and every other command goes to the normal API hosts.
 */
package com.q1.sdk.common.net;

import com.q1.sdk.common.config.CommonConfig;

/**
 * Hosts of the SDK's own endpoints. A debuggable app uses the debug hosts; paths carry no leading
 * slash because every host ends with "/".
 */
public class Router {

    private static final String HOST_NORMAL_EA = "https://sdkapi-ea.vendor.example/";
    private static final String HOST_NORMAL_DEBUG = "http://sdk-overseas-api.dev.vendor-ops.example/";
    //上报
    private static final String HOST_APPDATA_EA = "https://appdata-ea.vendor.example/v2/api/";
    private static final String HOST_APPDATA_DEBUG = "http://appdata.test.vendor.example:800/v2/api/";

    public enum Cmd {
        DEBUG_AUDIT_DETECTION_CODE("api/overseas/sdk/v2/debug/detectioncode"),
        REFRESH_TOKEN("api/overseas/sdk/v2/tokens/action/refresh"),
        USER_BIND("api/overseas/sdk/v2/accounts/action/userbind"),
        LOG_START("applog/addappstartlog");

        private final String path;

        Cmd(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public static String getNormalHost(Cmd cmd) {
        // LOG_START is the only command routed to the app-data hosts. For example, in a release
        // build it resolves to HOST_APPDATA_EA followed by applog/addappstartlog, so its path sits
        // under that host's v2/api/ prefix.
        if (cmd == Cmd.LOG_START) {
            return CommonConfig.isDebug() ? HOST_APPDATA_DEBUG : HOST_APPDATA_EA;
        }
        return CommonConfig.isDebug() ? HOST_NORMAL_DEBUG : HOST_NORMAL_EA;
    }
}
