package com.q1.ext;

public final class R {
    private R() {
    }

    public static final class string {
        /**
         * The application name
         */
        public static final int app_name = 0x7f10003b;

        private string() {
        }
    }

    public static final class xml {
        public static final int file_paths = 0x7f130000;

        private xml() {
        }
    }
}
