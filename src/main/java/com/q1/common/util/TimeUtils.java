package com.q1.common.util;

public class TimeUtils {

    /**
     * @return the current Unix time in seconds, as text
     */
    public static String getNowTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
