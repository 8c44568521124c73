package com.q1.common.logsys.entity;

/**
 * Who tracked an event.
 */
public enum ReportFrom {
    FROM_SDK
}
