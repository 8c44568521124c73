/*
 * Default retry values; taken together they allow at most three tries with about two seconds of
 * waiting in between.
 */
package com.q1.common.reporter;

public class ReportConstants {

    /** 失败后的重试次数（不含首次） */
    public static final int DEFAULT_RETRY_COUNT = 2;

    /** 两次重试之间的间隔 */
    public static final long DEFAULT_RETRY_INTERVAL_MILLIS = 1000L;
}
