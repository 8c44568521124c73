/*
 * Answers device questions for reports: whether an su binary is present, the Android ID, whether
 * the build looks like an emulator, a normalized model name and the status bar height.
 */
package com.q1.sdk.apm.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import com.q1.common.Q1ContextWrapper;

import java.io.File;

public class DeviceUtils {

    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};

    /**
     * Reports root only by finding a file named su in one of the listed directories; the file is
     * never run.
     */
    public static boolean isDeviceRooted() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getAndroidID() {
        Context ctx = Q1ContextWrapper.getContext();
        // Without a context, or when the setting is null, the result is an empty string.
        String id = ctx == null ? null : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    public static String getModel() {
        // Trims the name and turns each run of whitespace into one underscore, so " Model X  2"
        // becomes "Model_X_2".
        return Build.MODEL == null ? "" : Build.MODEL.trim().replaceAll("\\s+", "_");
    }

    /**
     * @return 状态栏高度 px，取不到时 0
     */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Looks up the framework's status_bar_height dimension; an id of 0 means it is not
        // defined, and the result is then 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
