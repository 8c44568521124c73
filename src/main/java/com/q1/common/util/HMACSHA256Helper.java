/*
 * Computes an HMAC-SHA256 over the UTF-8 bytes of the data and renders its 32 bytes as 64
 * lower-case hex characters.
 */
package com.q1.common.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA256Helper {

    /**
     * @return the HMAC-SHA256 of data under key, as lower-case hex ("" when the key is empty)
     */
    public static String sha256_HMAC(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] bytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff maps a negative byte into 0..255 so that %02x prints exactly two
                // digits; for example, -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null or empty key, yields "" instead of an exception.
            return "";
        }
    }
}
