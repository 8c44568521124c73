/*
 * Reads telephony identifiers for reports, the device IMEI and the SIM operator, and turns every
 * failure into an empty string.
 */
package com.q1.sdk.apm.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.q1.common.Q1ContextWrapper;

public class PhoneUtils {

    /**
     * @return IMEI；无权限或系统不再提供时为 ""
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI() {
        try {
            // Without the phone-state permission, or on systems that refuse the call, this throws
            // and the catch returns "".
            String id = telephony().getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return 按 SIM 的 MCC+MNC 得出的运营商名，未知时为 MCC+MNC 本身
     */
    public static String getSimOperatorByMnc() {
        try {
            // getSimOperator gives the MCC followed by the MNC, for example 46001. A code matched
            // in the switch maps to its carrier name, and any other code is returned as it is.
            String op = telephony().getSimOperator();
            if (op == null) {
                return "";
            }
            switch (op) {
                case "46000": case "46002": case "46004": case "46007": case "46008":
                    return "中国移动";
                case "46001": case "46006": case "46009":
                    return "中国联通";
                case "46003": case "46005": case "46011":
                    return "中国电信";
                default:
                    return op;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Looks the service up on each call. A missing context or service throws inside the callers'
     * try blocks, which then return "".
     */
    private static TelephonyManager telephony() {
        return (TelephonyManager) Q1ContextWrapper.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
