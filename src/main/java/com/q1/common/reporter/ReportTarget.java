package com.q1.common.reporter;

/**
 * 上报目标：每个目标由 ReportStrategy 按 getReportTarget() 认领，自定义拦截器按 Platform 认领。
 */
public enum ReportTarget {
    /** 冰川(BC)启动日志接口 */
    BC_START(Platform.BC),
    /** 数数(ThinkingData) SDK */
    THINKING_SDK(Platform.THINKING);

    /**
     * 上报平台；ALL 的拦截器作用于所有目标
     */
    public enum Platform {
        ALL,
        BC,
        THINKING
    }

    private final Platform platform;

    ReportTarget(Platform platform) {
        this.platform = platform;
    }

    public static Platform getTargetPlatform(ReportTarget target) {
        return target.platform;
    }
}
