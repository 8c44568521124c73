/*
 * Wraps one raw line read from logcat; toString returns it with a newline appended.
 */
package com.q1.sdk.apm.logcat;

/**
 * 一行 logcat 输出。
 */
public class LogcatInfo {
    private final String line;

    public LogcatInfo(String line) {
        this.line = line;
    }

    /** @return 该行文本（带换行） */
    @Override
    public String toString() {
        return line + "\n";
    }
}
