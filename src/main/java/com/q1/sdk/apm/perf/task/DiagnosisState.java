package com.q1.sdk.apm.perf.task;

/**
 * 诊断任务状态
 * 记录单个诊断任务的完整生命周期状态
 * 持久化到独立数据库文件 q1_apm_diagnosis.db
 */
public class DiagnosisState {

    // ==================== 数据库字段 ====================

    /**
     * 任务ID
     */
    public String taskId;

    /**
     * 当前阶段
     */
    public int stage;

    /**
     * 原始任务
     */
    public DiagnosisTask task;

    /**
     * 恢复计数
     */
    public int recoverCount;

    /**
     * 诊断执行信息
     */
    public String stateJson;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 更新时间
     */
    public long updateTime;

    // ==================== 工具方法 ====================

    /**
     * 判断任务是否处于终态
     */
    public boolean isTerminal() {
        // Terminal means stage 7 or 8. Everything else, unknown values included, counts as active.
        return DiagnosisStage.isTerminal(stage);
    }
}
