/*
 * Gives the device's first supported ABI by delegating to DeviceHelper.getCpuAbi.
 */
package com.q1.sdk.apm.utils.cpu;

import com.q1.sdk.apm.utils.DeviceHelper;

public class CpuInfo {

    /**
     * @return 主 ABI，如 arm64-v8a
     */
    public static String getCpuArchitecture() {
        return DeviceHelper.getCpuAbi();
    }
}
