package com.q1.sdk.common.constants;

import android.util.Log;

import com.q1.common.logsys.entity.Q1Tag;

/**
 * Base classes that give SDK classes their logger and the tags of their area. A class extends
 * the nested class of its area and calls {@code SDKLogger} and {@code getTag()} directly.
 */
public class Q1Object {

    public static class BaseLog {

        public static Q1Tag[] getTag() {
            return new Q1Tag[]{Q1Tag.Q1_SDK};
        }

        /**
         * Logcat output of the SDK under the tag "Q1SDK".
         */
        public static class SDKLogger {
            private static final String TAG = "Q1SDK";

            public static void d(String msg) {
                Log.d(TAG, msg);
            }

            public static void i(String msg) {
                Log.i(TAG, msg);
            }

            public static void w(String msg) {
                Log.w(TAG, msg);
            }

            public static void e(String msg) {
                Log.e(TAG, msg);
            }
        }
    }

    public static class Q1ApmObject extends BaseLog {
        public static Q1Tag[] getTag() {
            return new Q1Tag[]{Q1Tag.Q1_APM};
        }
    }

    public static class Q1HttpObject extends BaseLog {
        public static Q1Tag[] getTag() {
            return new Q1Tag[]{Q1Tag.Q1_HTTP};
        }
    }

    public static class Q1ReportObject extends BaseLog {
        public static Q1Tag[] getTag() {
            return new Q1Tag[]{Q1Tag.Q1_REPORT};
        }
    }

    public static class Q1DeviceObject extends BaseLog {
        public static Q1Tag[] getTag() {
            return new Q1Tag[]{Q1Tag.Q1_DEVICE};
        }
    }
}
