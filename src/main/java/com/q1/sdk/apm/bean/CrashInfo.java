/*
 * Wraps one crash text in a public field; toString prints it inside CrashInfo{}.
 */
package com.q1.sdk.apm.bean;

public class CrashInfo {
    public String content;

    public CrashInfo(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "CrashInfo{" + content + "}";
    }
}
