/*
 * Holds the public fields describing one detected block, filled in by the code that records it.
 */
package com.q1.sdk.apm.bean;

/**
 * 一次卡顿。
 */
public class BlockInfo {
    public String stackTraceInfo;
    public int frame_count;
    public long period;
    public long frame_cost;
    public String osVersion;
    public String blockTime;
    public String apm_version;
    public String frame_data;
    public String mem_free;
    public String cpu_free;
    public String cpu_arc;

    @Override
    public String toString() {
        // Prints every field with the stack trace last; null string fields print as "null".
        return "BlockInfo{blockTime=" + blockTime + ", frame_cost=" + frame_cost + ", period=" + period
                + ", frame_count=" + frame_count + ", osVersion=" + osVersion + ", apm_version=" + apm_version
                + ", mem_free=" + mem_free + ", cpu_free=" + cpu_free + ", cpu_arc=" + cpu_arc
                + ", frame_data=" + frame_data + ", stackTraceInfo=" + stackTraceInfo + "}";
    }
}
