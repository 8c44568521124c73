/*
 * The server's answer to a report; it is also built locally with code -1 when no usable answer
 * came or the report was cached.
 */
package com.q1.common.reporter.entity;

/**
 * 冰川上报接口的应答（Gson 字段名），code 1 表示成功
 */
public class ReportEntity {

    private int code;
    private String message;

    public ReportEntity(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
