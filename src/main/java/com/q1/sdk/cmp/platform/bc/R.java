package com.q1.sdk.cmp.platform.bc;

public final class R {
    private R() {
    }



    public static final class string {
        private string() {

        }

        public static int Q1_BC_Q1_PRIVACY_POLICY = 2131755024;
        public static int Q1_BC_USER_PROTOCOL = 2131755030;
        public static int Q1_BC_PRIVACY_HIDEREFUSE = 2131755846;
    }
}
