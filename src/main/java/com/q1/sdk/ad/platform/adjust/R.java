package com.q1.sdk.ad.platform.adjust;

public final class R {
    private R() {
    }

    public static final class string {
        public static int Q1_BC_ADJUST_APP_TOKEN = 0x7f100001;
        /**
         * 思策回传
         */
        public static int Q1_BC_ADJUST_BACKTO_THINKING = 0x7f100002;
        /**
         * 设置环境
         */
        public static int Q1_BC_ADJUST_ENVIRONMENT = 0x7f100003;
        /**
         * 是否开启安装状态传递
         */
        public static int Q1_BC_ADJUST_INSTALL_STATE = 0x7f100004;
        /**
         * uuid回调
         */
        public static int Q1_BC_ADJUST_UUID_CALLBACK = 0x7f100005;
        public static int Q1_BC_ADJUST_META_APP_ID = 0x7f100332;
        /**
         * adjust oaid
         */
        public static int Q1_BC_ADJUST_OPEN_OAID = 0x7f100333;
        /**
         * adjust 是否等待合规
         */
        public static int Q1_BC_ADJUST_WAIT_CMP = 0x7f100335;
        /**
         * adjust 等待合规等待超时时间
         */
        public static int Q1_BC_ADJUST_WAIT_CMP_TO_INIT = 0x7f100336;

        private string() {
        }
    }
}
