package com.q1.sdk.apm.perf.file;

/**
 * 诊断文件统计结果（由 DiagnosisFileWriter.finalizeFiles 产出）。
 */
public class DiagnosisFileStats {

    /** performance.ndjson 样本条数 */
    public int sampleCount;
    /** performance.ndjson 文件大小（字节） */
    public long performanceSize;
    /** 是否被达到 10MB 上限截断 */
    public boolean performanceTruncated;

    // ---- 聚合指标 ----
    public boolean hasAggregates;
    /**
     * Average FPS is aggFpsSum / aggFpsCount. The count skips samples whose fps was empty,
     * "unknown" or not numeric, so it can be lower than sampleCount.
     */
    public double aggFpsSum;
    public int aggFpsCount;
    /**
     * -1 means no written sample had a parseable value. A parsed value replaces it only when it is
     * larger.
     */
    public double aggMaxCpu = -1;
    public double aggMaxMem = -1;

    /** SDK log 文件：是否采集 / 是否成功 */
    public boolean sdkLogRequested;
    public boolean sdkLogCaptured;
    public String sdkLogFileName;
    public long sdkLogSize;
    /** 未采集到 SDK log 的原因：no_file / dir_not_found / copy_failed */
    public String sdkLogReason;

    /** console_log.txt：是否采集 / 文件大小 / 是否被截断 */
    public boolean consoleRequested;
    public boolean consoleCaptured;
    public long consoleOriginalSize;
    public long consoleSize;
    public boolean consoleTruncated;
    /** console 采集异常的原因：open_failed / hook_failed / write_failed / truncate_failed */
    public String consoleReason;

    /**
     * 诊断任务拷贝的 SDK 日志文件结果（输出参数）。
     */
    public static class SdkLogCopyResult {
        public boolean captured;
        public String fileName;
        public long size;
        /** no_file / dir_not_found / copy_failed，captured=true 时为 null */
        public String reason;
    }
}
