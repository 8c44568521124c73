/*
 * Reads device and package properties for reporting: CPU core count and primary ABI,
 * data-partition space, battery capacity, and install and update times.
 */
package com.q1.sdk.apm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;

/**
 * 设备属性（上报公共属性用）。
 */
public class DeviceHelper {

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuAbi() {
        // Returns the first ABI in the supported list, or an empty string when the list is empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * @return 数据分区 "可用MB/总MB"
     */
    public static String getRomMemoryInfo(Context context) {
        try {
            StatFs fs = new StatFs(context.getFilesDir().getAbsolutePath());
            // Bytes become MB by shifting 20 bits, so 5 GiB free of 64 GiB gives "5120/65536".
            return (fs.getAvailableBytes() >> 20) + "/" + (fs.getTotalBytes() >> 20);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return 电池容量 mAh（由电量计数与百分比推算），取不到时 -1
     */
    public static int getBatteryCapacity(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm == null) {
            return -1;
        }
        int chargeUah = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // The charge counter is in µAh, so dividing by 10 and then by the percent equals
        // µAh/1000*100/percent. For example, 3,000,000 µAh at 75% gives 3,000,000/10/75 = 4000
        // mAh. The 10L keeps the arithmetic in long, and a zero or negative reading gives -1.
        return chargeUah <= 0 || percent <= 0 ? -1 : (int) (chargeUah / 10L / percent);
    }

    public static long getPackageFirstInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getPackageLastUpdateTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.lastUpdateTime;
    }

    /**
     * Looks up this app's own package info. Any failure yields null, which the callers turn into
     * 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
