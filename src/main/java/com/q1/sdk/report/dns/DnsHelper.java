package com.q1.sdk.report.dns;

import com.q1.common.util.OkHttpUtils;

import okhttp3.Dns;

public class DnsHelper {

    /**
     * @return how the SDK's HTTP client resolves host names: "system" or "custom"
     */
    public static String getDnsType() {
        return OkHttpUtils.getInstance().getOkHttpClient().dns() == Dns.SYSTEM ? "system" : "custom";
    }
}
