/*
 * Reads the battery level from the last battery broadcast and scales it to a percentage.
 */
package com.q1.sdk.apm.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.q1.common.Q1ContextWrapper;

/**
 * 电量。
 */
public class BatteryUtils {

    /**
     * @return 剩余电量百分比 0..100，取不到时 -1
     */
    public static int restBattery() {
        Context ctx = Q1ContextWrapper.getContext();
        if (ctx == null) {
            return -1;
        }
        // Passing a null receiver only fetches the sticky ACTION_BATTERY_CHANGED intent, and no
        // receiver stays registered.
        Intent battery = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example, a level of 45 on a scale of 50 gives 45*100/50 = 90.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
