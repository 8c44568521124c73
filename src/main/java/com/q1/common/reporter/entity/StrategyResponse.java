/*
 * Carries one strategy's result code and message, set through the nested builder. The builder
 * mutates a single instance and build hands out that instance, so using the builder again after
 * build changes the object already returned.
 */
package com.q1.common.reporter.entity;

/**
 * 一个上报策略的结果，code 0 表示成功，-1 表示失败
 */
public class StrategyResponse {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // The message is wrapped in single quotes, and a null message prints as 'null'.
        return "StrategyResponse{code=" + code + ", msg='" + msg + "'}";
    }

    public static class StrategiesResponseBuilder {
        private final StrategyResponse response = new StrategyResponse();

        public StrategiesResponseBuilder code(int code) {
            response.code = code;
            return this;
        }

        public StrategiesResponseBuilder msg(String msg) {
            response.msg = msg;
            return this;
        }

        public StrategyResponse build() {
            return response;
        }
    }
}
