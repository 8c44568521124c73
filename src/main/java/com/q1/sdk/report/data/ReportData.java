package com.q1.sdk.report.data;

/**
 * State of the SDK's reporting.
 */
public class ReportData {

    /**
     * @return whether event times are calibrated against the server's clock; this build has no time
     * calibration, so they are the device's
     */
    public static boolean isCalibrateTime() {
        return false;
    }
}
