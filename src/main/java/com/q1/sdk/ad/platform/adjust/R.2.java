package com.q1.sdk.ad.platform.adjust;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int Q1_BC_ADJUST_APP_TOKEN = 2131886081;
        public static final int Q1_BC_ADJUST_BACKTO_THINKING = 2131886082;
        public static final int Q1_BC_ADJUST_ENVIRONMENT = 2131886083;
        public static final int Q1_BC_ADJUST_INSTALL_STATE = 2131886084;
        public static final int Q1_BC_ADJUST_UUID_CALLBACK = 2131886085;
        public static final int Q1_BC_ADJUST_WAIT_CMP = 2131886775;
        public static final int Q1_BC_ADJUST_OPEN_OAID = 2131886773;
        public static final int Q1_BC_ADJUST_META_APP_ID = 2131886772;

    }
}
