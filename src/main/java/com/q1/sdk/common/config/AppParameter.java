package com.q1.sdk.common.config;

import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import com.q1.common.util.SpUtils;
import com.q1.sdk.business.BuildConfig;
import com.q1.sdk.common.utils.Q1CacheUtils;

import java.util.UUID;

/**
 * Values of the app and the device that the SDK reports.
 */
public class AppParameter {

    private static final String KEY_UUID = "q1_uuid";
    private static final int ENVIRONMENT_EA = 0;
    private static final int ENVIRONMENT_DEBUG = 2;

    public static String getVersion() {
        return BuildConfig.moduleVersion;
    }

    /**
     * @return the device's id for the SDK: made once, then kept in the SDK's preferences
     */
    public static synchronized String uuid() {
        String uuid = SpUtils.getString(KEY_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SpUtils.putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    /**
     * @return the server environment: 2 for a debug build, 0 (EA) otherwise
     */
    public static int getEnvironment() {
        return CommonConfig.isDebug() ? ENVIRONMENT_DEBUG : ENVIRONMENT_EA;
    }

    /**
     * @return true when the device uses 16 KB memory pages
     */
    public static boolean kb_16() {
        try {
            return Os.sysconf(OsConstants._SC_PAGESIZE) == 16 * 1024;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * @return the Google advertising id as the ad module cached it, or ""
     */
    public static String getGoogleId() {
        return Q1CacheUtils.getSPreferencesData("key_q1_bc_gaid", String.class, "");
    }

    public static String getAppPackageName() {
        return Q1ContextWrapper.getContext().getPackageName();
    }
}
