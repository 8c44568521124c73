package com.q1.sdk.report.utils;

import com.q1.common.util.SpUtils;

/**
 * What reporting keeps in the SDK's preferences.
 */
public class ReportSpUtils {

    private static final String KEY_CHECK_ID = "q1_report_check_id";

    /**
     * @return the debug check id this device is marked with, or ""
     */
    public static String checkID() {
        return SpUtils.getString(KEY_CHECK_ID);
    }
}
