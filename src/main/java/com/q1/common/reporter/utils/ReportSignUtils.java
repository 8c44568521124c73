/*
 * Builds the report signature by lower-casing the keys, filtering and sorting them, then taking an
 * HMAC with the configured app key. sign keeps every non-null value; signRoleParams keeps only the
 * six role keys.
 */
package com.q1.common.reporter.utils;

import com.q1.common.reporter.ReportRepository;
import com.q1.common.util.HMACSHA256Helper;
import com.q1.common.util.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 冰川上报签名：键转小写后按字典序拼成 k1=v1&k2=v2（空值不参与），以配置的应用密钥做 HMAC-SHA256
 */
public class ReportSignUtils {

    /** 角色日志只签角色身份字段 */
    private static final List<String> ROLE_KEYS = Arrays.asList("action", "appid", "userid", "roleid", "serverid", "time");

    public static String sign(Map<String, Object> params) {
        return hmac(params, null);
    }

    public static String signRoleParams(Map<String, Object> params) {
        return hmac(params, ROLE_KEYS);
    }

    private static String hmac(Map<String, Object> params, List<String> onlyKeys) {
        // TreeMap orders keys by natural String order, so {Time:1, Action:a} becomes
        // action=a&time=1. When two keys differ only in case, the entry iterated later overwrites
        // the earlier one.
        Map<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Keys are lower-cased before the ROLE_KEYS check, so "UserId" matches "userid".
            String key = StringUtil.toLowerCaseEN(entry.getKey());
            if (entry.getValue() != null && (onlyKeys == null || onlyKeys.contains(key))) {
                sorted.put(key, entry.getValue());
            }
        }
        return HMACSHA256Helper.sha256_HMAC(StringUtil.convertMap2String(sorted),
                ReportRepository.getInstance().getConfig().getAppKey());
    }
}
