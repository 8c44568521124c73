package com.q1.common.biz.report.entity;

/**
 * Settings of one ThinkingData instance.
 */
public class InitConfig {
    /** ThinkingData project app id */
    public String appId;
    /** "1": the old uuid becomes the distinct id */
    public String distinctIdSetting;
    /** Adjust data is shared back to ThinkingData */
    public boolean adjustBackTo;
}
