/*
 * Reads the stored isOverSea value; a missing or non-Boolean value reads as false.
 */
package com.q1.sdk.apm.utils;

import com.q1.sdk.apm.report.ReportDataManager;

public class Q1BaseUtils {

    /**
     * @return Q1ApmSDK.init 传入的 isOverSea
     */
    public static boolean isOverSea() {
        return Boolean.TRUE.equals(ReportDataManager.getInstance().getData("isOverSea"));
    }
}
