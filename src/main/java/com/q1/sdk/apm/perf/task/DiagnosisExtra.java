/*
 * Holds a diagnosis run's paths, timestamps, recovery flags, stop reasons and remark, and converts
 * them to and from the JSON text kept in the task row's stateJson column.
 */
package com.q1.sdk.apm.perf.task;

import android.text.TextUtils;

import com.q1.common.util.GsonUtils;

/**
 * 诊断执行上下文
 * 聚合执行过程中产生的各种路径、时间戳和停止原因
 * 序列化到 stateJson 字段持久化
 */
public class DiagnosisExtra {

    // ==================== 路径 ====================

    /**
     * 任务目录路径
     */
    public String taskDir;

    /**
     * 诊断压缩包路径
     */
    public String zipPath;

    /**
     * 上传地址
     */
    public String uploadUrl;

    // ==================== 时间戳 ====================

    /**
     * 任务开始时间
     */
    public long startTimeMs;

    /**
     * 收集停止时间
     */
    public long stopTimeMs;

    // ==================== 恢复标记 ====================

    /**
     * 是否为恢复的任务
     */
    public boolean recovered;

    /**
     * 是否为PARTIAL录制
     */
    public boolean partial;

    // ==================== 停止信息 ====================

    /**
     * 停止原因
     */
    public String stopReason;

    /**
     * 详细停止原因
     */
    public String stopDetail;

    // ==================== 备注 ====================

    /**
     * 上报备注
     */
    public String remark;

    // ==================== 序列化方法 ====================

    public String toJson() {
        return GsonUtils.toJson(this);
    }

    /**
     * Never returns null: empty input, a null parse result and any parse exception all yield a
     * fresh instance with null strings, zero times and false flags, so eviction can read paths
     * without a null check.
     */
    public static DiagnosisExtra fromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return new DiagnosisExtra();
        }
        try {
            DiagnosisExtra extra = GsonUtils.toBean(jsonStr, DiagnosisExtra.class);
            return extra != null ? extra : new DiagnosisExtra();
        } catch (Exception e) {
            return new DiagnosisExtra();
        }
    }
}
