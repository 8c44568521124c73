package com.q1.sdk.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * description: 时间工具类
 */
public class TimeUtils {

    /**
     * 将毫秒的时间戳转换为指定格式的string
     *
     * @param milliTime 毫秒的时间戳
     * @param format    指定的时间格式
     * @return 格式化后的时间，失败时为空串
     */
    public static String convertTime(long milliTime, String format) {
        // Stays empty when the pattern is invalid, so callers get an empty string, not an
        // exception.
        String resultTime = "";

        try {
            resultTime = new SimpleDateFormat(format).format(new Date(milliTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultTime;
    }
}
