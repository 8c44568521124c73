/*
 * Formats local date-times, gives yesterday's date, parses dates and reports the zone offset,
 * building on the shared TimeUtils and on UploadTaskUtils.
 */
package com.q1.sdk.apm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.q1.sdk.apm.fileserver.UploadTaskUtils;

/**
 * APM 时间工具，getNowTimeStamp 沿用 {@link com.q1.common.util.TimeUtils}。
 */
public class TimeUtils extends com.q1.common.util.TimeUtils {

    /**
     * @return "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDateTime(long millis) {
        // Makes a new formatter on each call, since SimpleDateFormat is not thread-safe; it uses
        // the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * @return 昨天的日期 "yyyy-MM-dd"
     */
    public static String getYesterdayDate() {
        return UploadTaskUtils.getDayStr(System.currentTimeMillis() - 24L * 3600 * 1000);
    }

    /**
     * @return "yyyy-MM-dd" 当天 0 点（本地时区）的毫秒数，解析失败为 0
     */
    public static long date2Millis(String date) {
        return UploadTaskUtils.dateToStamp(date);
    }

    /**
     * @return 本地时区相对 UTC 的偏移（小时）
     */
    public static int getRawOffset() {
        // The raw offset leaves out daylight saving, and integer division drops the minutes, so
        // UTC+5:30 gives 5.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }
}
