/*
 * Wraps PackageManager, ActivityManager and Settings calls: version lookup for other packages,
 * install checks, the host app's own package and application info, opening its settings screen,
 * detecting the main process and shutting down. Results that rarely change are memoized in static
 * fields, so later calls skip the system query. The context comes either from a caller argument or
 * from Q1ContextWrapper; version lookups and settings navigation use its top activity.
 */
package com.q1.sdk.common.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.common.config.AppParameter;
import com.q1.sdk.common.constants.Q1Object;

import java.util.List;

/**
 * 应用信息帮助类
 */

public class AppUtils extends Q1Object.Q1DeviceObject {


    /**
     * Caches for the two getters below; an empty or null value means the package has not been
     * looked up yet.
     */
    public static String gmsVersion;
    public static String playStoreVersion;

    public static String getGoogleServiceVersion() {
        if (!TextUtils.isEmpty(gmsVersion)) {
            return gmsVersion;
        }
        // A failed lookup stores the literal "null", which is non-empty, so a missing package is
        // cached and never queried again.
        gmsVersion = getVersion("com.google.android.gms");
        return gmsVersion;
    }

    public static String getPlayStoreVersion() {
        if (!TextUtils.isEmpty(playStoreVersion)) {
            return playStoreVersion;
        }
        playStoreVersion = getVersion("com.android.vending");
        return playStoreVersion;
    }

    public static String getVersion(String packageName) {
        // Uses the top activity's PackageManager, while packageInstalled and
        // getPackageFirstInstallTime use Q1ContextWrapper.getContext().
        PackageManager pm = Q1ContextWrapper.getTopActivity().getPackageManager();
        try {
            return pm.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SDKLogger.w("获取应用版本号信息失败，packageName = " + packageName);
            return "null";
        }
    }

    /**
     * Scans the full installed-package list and compares names case-insensitively, so the cost
     * grows with the number of installed apps.
     */
    public static boolean packageInstalled(String pkg) {
        Context context = Q1ContextWrapper.getContext();
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> infoList = manager.getInstalledPackages(0);
        for (PackageInfo info : infoList) {
            if (info.packageName.equalsIgnoreCase(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static long getPackageFirstInstallTime() {
        Context context = Q1ContextWrapper.getContext();
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            SDKLogger.w("获取应用安装时间失败，packageName = " + context.getPackageName());
            // A result of 0 signals that the lookup failed.
            return 0L;
        }
    }


    private static PackageInfo sPackageInfo;


    /**
     * 获取包信息
     */
    public static PackageInfo getCurPackageInfo(Context context) {
        // Caches the first successful result and ignores the context argument after that; on
        // failure it returns null, and the next call tries again.
        if (sPackageInfo != null) return sPackageInfo;
        try {
            return sPackageInfo = context.getApplicationContext().
                    getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sPackageInfo;
    }

    private static ApplicationInfo sApplicationInfo;

    public static ApplicationInfo getCurApplicationInfo(Context context) {
        // Same memoization as getCurPackageInfo: null after a failure, retried on the next call.
        if (sApplicationInfo != null) return sApplicationInfo;
        try {
            // GET_META_DATA fills in the metaData bundle, which a zero flag would leave null.
            return sApplicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sApplicationInfo;
    }


    /**
     * 跳转到应用设置界面
     */
    public static void openAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + AppParameter.getAppPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Q1ContextWrapper.getTopActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the general settings screen when no activity handles the per-app
            // details screen.
            Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Q1ContextWrapper.getTopActivity().startActivity(settingsIntent);
        }
    }

    /**
     * 判断当前模块是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        // A null context is treated as not the main process.
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When process information is unavailable, the caller is assumed to run in the main
        // process.
        if (manager == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        if (list == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.pid == pid) {
                // The main process is the one whose name equals the package name; a secondary
                // process named like pkg:remote returns false.
                return packageName.equals(appProcess.processName);
            }
        }

        // If the current pid is not in the list, the result also defaults to true.
        return true;
    }


    /**
     * 退出App
     */
    public static void exit() {
        try {
            // Activities are finished before the VM is terminated with status 0.
            Q1ContextWrapper.finishAllActivity();
            Runtime.getRuntime().exit(0);
            System.exit(0);
        } catch (Exception | Error e) {
            e.getStackTrace();
        }
    }


}
