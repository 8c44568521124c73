package com.q1.sdk.apm.network;

import com.q1.common.util.HMACSHA256Helper;
import com.q1.common.util.StringUtil;
import com.q1.sdk.apm.report.MetaUtils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * APM 接口签名：与 business.perfstream.HttpHelper 相同的算法（键转小写排序、HMAC-SHA256、app key 为密钥），
 * 另把 body 的业务字段一并签入（body 字段不加入 params）。
 */
public class HttpHelper {

    /**
     * 给 params 加上 sign，随后把 params 的每个值换成 URL 编码后的文本。
     *
     * @param body POST 的 JSON 字段，可为 null
     * @return sign
     */
    public static String putSignParams(Map<String, Object> params, Map<String, Object> body) {
        Map<String, Object> dictionary = new TreeMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            dictionary.put(StringUtil.toLowerCaseEN(e.getKey()), e.getValue());
        }
        if (body != null) {
            for (Map.Entry<String, Object> e : body.entrySet()) {
                dictionary.put(StringUtil.toLowerCaseEN(e.getKey()), e.getValue());
            }
        }
        String sign = HMACSHA256Helper.sha256_HMAC(StringUtil.convertMap2String(dictionary), MetaUtils.appKey());
        params.put("sign", sign);
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                entry.setValue(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
}
