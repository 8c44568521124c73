package com.q1.sdk.common.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.q1.common.Q1ContextWrapper;

/**
 * Hosts of the SDK's own endpoints. A debuggable app uses the debug hosts; paths carry no leading
 * slash because every host ends with "/".
 */
public class Router {

    private static final String HOST_NORMAL_EA = "https://sdkapi-ea.vendor.example/";
    private static final String HOST_NORMAL_DEBUG = "http://sdk-overseas-api.dev.vendor-ops.example/";

    public enum Cmd {
        DEBUG_AUDIT_DETECTION_CODE("api/overseas/sdk/v2/debug/detectioncode"),
        REFRESH_TOKEN("api/overseas/sdk/v2/tokens/action/refresh"),
        USER_BIND("api/overseas/sdk/v2/accounts/action/userbind");

        private final String path;

        Cmd(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public static String getNormalHost(Cmd cmd) {
        return isDebugMode() ? HOST_NORMAL_DEBUG : HOST_NORMAL_EA;
    }

    private static boolean isDebugMode() {
        Context context = Q1ContextWrapper.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
