/*
 * Integer stage codes for a diagnosis task, stored in the stage column, with a readable name for
 * logging and a terminal check.
 */
package com.q1.sdk.apm.perf.task;

public final class DiagnosisStage {

    public static final int PENDING = 0;
    public static final int COLLECTING = 1;
    public static final int PACKAGING = 2;
    public static final int PACKAGED = 3;
    public static final int OSS_UPLOADING = 4;
    public static final int UPLOAD_RECORD_PENDING = 5;
    public static final int FAILURE_STATUS_PENDING = 6;
    public static final int TERMINAL_SUCCESS = 7;
    public static final int TERMINAL_FAILURE = 8;

    private DiagnosisStage() {
    }

    public static String name(int stage) {
        switch (stage) {
            case PENDING: return "PENDING";
            case COLLECTING: return "COLLECTING";
            case PACKAGING: return "PACKAGING";
            case PACKAGED: return "PACKAGED";
            case OSS_UPLOADING: return "OSS_UPLOADING";
            case UPLOAD_RECORD_PENDING: return "UPLOAD_RECORD_PENDING";
            case FAILURE_STATUS_PENDING: return "FAILURE_STATUS_PENDING";
            case TERMINAL_SUCCESS: return "TERMINAL_SUCCESS";
            case TERMINAL_FAILURE: return "TERMINAL_FAILURE";
            // Unknown codes are not rejected; for example, 9 renders as "UNKNOWN(9)".
            default: return "UNKNOWN(" + stage + ")";
        }
    }

    public static boolean isTerminal(int stage) {
        // Only codes 7 and 8 are terminal; the database queries for active and evictable rows test
        // the same pair.
        return stage == TERMINAL_SUCCESS || stage == TERMINAL_FAILURE;
    }
}
