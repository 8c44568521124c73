/*
 * Defines two task kinds, each with a fixed integer code (1 or 2) that getValue returns.
 */
package com.q1.sdk.apm.constants;

public enum  TaskTypeEnum {

    log_retrieve(1),
    perf_diagnosis(2);

    private final int taskType;

    TaskTypeEnum(int taskType) {
        this.taskType = taskType;
    }

    public int getValue() {
        return taskType;
    }
}
