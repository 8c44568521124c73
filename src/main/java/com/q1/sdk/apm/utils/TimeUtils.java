package com.q1.sdk.apm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * APM 时间工具，getNowTimeStamp 沿用 {@link com.q1.common.util.TimeUtils}。
 */
public class TimeUtils extends com.q1.common.util.TimeUtils {

    private static final String DAY = "yyyy-MM-dd";

    /**
     * @return "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDate2(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * @return 昨天的日期 "yyyy-MM-dd"
     */
    public static String getYesterdayDate() {
        return new SimpleDateFormat(DAY, Locale.US).format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
    }

    /**
     * @return "yyyy-MM-dd" 当天 0 点（本地时区）的毫秒数，解析失败为 0
     */
    public static long date2Millis(String date) {
        try {
            return new SimpleDateFormat(DAY, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * @return 本地时区相对 UTC 的偏移（小时）
     */
    public static int getRawOffset() {
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }
}
