/*
 * Builds and sends the signed GET request that checks a detection code against the audit endpoint,
 * and parses the JSON reply into DebugCodeEntity for the caller's callback. checkDebugCode
 * collects the request fields and then calls putSignParams. That method computes an HMAC-SHA256
 * signature, keyed with the app key, over a lowercased and key-sorted copy of the fields. It then
 * URL-encodes every value in place, so the signature covers the raw values while the request
 * carries the encoded ones.
 */
package com.q1.sdk.business.perfstream;

import com.q1.common.net.callback.ResponseCallback;
import com.q1.common.net.okhttp.parser.JsonParserAdapter;
import com.q1.common.util.HMACSHA256Helper;
import com.q1.common.util.OkHttpUtils;
import com.q1.common.util.StringUtil;
import com.q1.common.util.TimeUtils;
import com.q1.sdk.common.config.AppParameter;
import com.q1.sdk.common.constants.Q1Object;
import com.q1.sdk.common.net.Router;
import com.q1.sdk.common.utils.MetaUtils;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class HttpHelper extends Q1Object.Q1HttpObject {

    /**
     * 检查 debugCode
     */
    public static void checkDebugCode(String checkid, ResponseCallback<DebugCodeEntity> callback) {
        String url = Router.getNormalHost(Router.Cmd.DEBUG_AUDIT_DETECTION_CODE) + Router.Cmd.DEBUG_AUDIT_DETECTION_CODE.getPath();
        // Keys sort by String.compareTo, so uppercase names such as APPID come before lowercase
        // ones like clienttype. This order only shapes the request, because signing sorts its own
        // lowercased copy.
        Map<String, Object> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        params.put("PID", MetaUtils.pid());//pid
        params.put("APPID", MetaUtils.appId());//appid
        params.put("UUID", AppParameter.uuid());//设备唯一值
        params.put("clienttype", 2);
        params.put("timestamp", TimeUtils.getNowTimeStamp());//当前时间戳
        params.put("encryptflag", 4);//加密标示
        params.put("version","v3");//接口版本号
        params.put("detectioncode", checkid);

        // Must run after every field is added: any field put afterwards would be sent unsigned and
        // not URL-encoded.
        putSignParams(params);

        OkHttpUtils.get().url(url).params(params).build().setAdapter(new JsonParserAdapter<>(DebugCodeEntity.class)).execute(callback);
    }

    public static String putSignParams(Map<String, Object> params) {


        Map<String, Object> dictionary = new TreeMap<String, Object>(new Comparator<String>() {
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        // Signing uses lowercased keys, so the sorted order becomes appid, clienttype,
        // detectioncode, encryptflag, pid, timestamp, uuid, version. Two keys that differ only in
        // case collapse into one entry here.
        dictionary.putAll(lowercaseParams(params));
        String sign = HMACSHA256Helper.sha256_HMAC(StringUtil.convertMap2String(dictionary), MetaUtils.appKey());

        // The sign entry is added after the signature is computed, so it is not part of the signed
        // text, but it is URL-encoded along with the other values.
        params.put("sign", sign);

        urlEncodeParams(params);

        return sign;
    }

    private static Map<String, Object> lowercaseParams(Map<String, Object> params) {
        Map<String, Object> lowerCaseParams = new TreeMap<String, Object>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            lowerCaseParams.put(StringUtil.toLowerCaseEN(e.getKey()), e.getValue());
        }

        return lowerCaseParams;
    }

    private static void urlEncodeParams(Map<String, Object> paramsObject) {
        try {
            for (Map.Entry<String, Object> entry : paramsObject.entrySet()) {
                paramsObject.put(entry.getKey(), URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
