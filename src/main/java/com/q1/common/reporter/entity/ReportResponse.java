/*
 * Holds the report chain's outcome as a code and a message. Both fields are set only through the
 * nested builder, which writes into one instance and returns that same instance from build.
 */
package com.q1.common.reporter.entity;

/**
 * 责任链的结果，code 0 表示成功
 */
public class ReportResponse {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static class ReportResponseBuilder {
        /**
         * Every build call returns this one object, so setter calls made after build change a
         * response that has already been handed out.
         */
        private final ReportResponse response = new ReportResponse();

        public ReportResponseBuilder code(int code) {
            response.code = code;
            return this;
        }

        public ReportResponseBuilder msg(String msg) {
            response.msg = msg;
            return this;
        }

        public ReportResponse build() {
            return response;
        }
    }
}
