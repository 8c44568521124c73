/*
 * Holds the server's developer log settings. Because the class has a no-argument constructor, the
 * two block fields keep their initial values when the JSON omits them.
 */
package com.q1.sdk.apm.config;

import java.util.List;

/**
 * 服务端下发的开发者日志配置（appsetting/developer）。默认值与 BlockChecker 的默认阈值一致。
 */
public class ConfigBean {
    /** 卡顿检测窗口内的期望帧数/秒，上限 5。 */
    public int blockedFps = 5;
    /** 卡顿判定窗口（ms）。 */
    public long blockedIntervalValue = 2000;
    public List<String> reportBlackList;
    public List<String> paramsBlackList;
    public List<String> reportParams;
    /** JSON 数组 [{"Key":..,"Value":..}]。 */
    public String customParams;
}
