package com.q1.sdk.ad.platform.tiktok;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static int Q1_BC_TIKTOK_APP_ID = 2131755028;
        public static int Q1_BC_TIKTOK_ID = 2131755029;

        private string() {
        }
    }
}
