package com.q1.sdk.pay;

public final class R {
    private R() {

    }

    /**
     * All resources under the res/layout directory,
     */
    public static final class layout {
        public static int q1_sdk_dialog_base_pay = 0x7f0c0105;

        private layout() {

        }
    }

    /**
     * All resources of type id
     */
    public static final class id {
        public static int btn_on_cancel = 0x7f090335;
        public static int btn_on_next = 0x7f090336;
        public static int tv_hint = 0x7f0901da;

        private id() {
        }
    }

}
