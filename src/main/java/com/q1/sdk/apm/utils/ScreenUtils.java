/*
 * Reports the screen size in pixels as one string, taken from the system resources' display
 * metrics.
 */
package com.q1.sdk.apm.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * @return "宽x高" px（随当前方向）
     */
    public static String getScreenInfo() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
