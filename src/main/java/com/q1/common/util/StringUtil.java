/*
 * Joins a map into k=v pairs and lower-cases text under a fixed locale.
 */
package com.q1.common.util;

import java.util.Locale;
import java.util.Map;

public class StringUtil {

    /**
     * @return "k1=v1&k2=v2" in the map's own order
     */
    public static String convertMap2String(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // append uses String.valueOf, so a null value prints as "null"; nothing is
            // URL-encoded.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public static String toLowerCaseEN(String text) {
        // Locale.ENGLISH keeps the result the same on devices whose default locale lower-cases
        // differently, such as the Turkish dotted I.
        return text == null ? null : text.toLowerCase(Locale.ENGLISH);
    }
}
