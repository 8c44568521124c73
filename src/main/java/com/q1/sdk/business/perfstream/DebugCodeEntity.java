package com.q1.sdk.business.perfstream;

/**
 * The debug-code check's answer: result is true when the detection code is valid for this app.
 */
public class DebugCodeEntity {
    private Boolean result;
    private String message;

    public Boolean getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
