package com.q1.sdk.ad.platform.tiktok;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int Q1_BC_TIKTOK_APP_ID=2131886792;
        public static final int Q1_BC_TIKTOK_ID=2131886793;

    }
}
