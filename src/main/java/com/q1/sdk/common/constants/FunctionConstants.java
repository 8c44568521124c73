package com.q1.sdk.common.constants;

/**
 * The SDK's function modules; the tag is the module's package name under com.q1.sdk.
 */
public enum FunctionConstants {
    SDK("sdk"),
    LOGIN("login"),
    PAY("pay"),
    REPORT("report");

    private final String functionTag;

    FunctionConstants(String functionTag) {
        this.functionTag = functionTag;
    }

    public String getFunctionTag() {
        return functionTag;
    }
}
