/*
 * Builds immutable stream settings from a loosely typed map, accepting booleans and numbers either
 * as their own types or as text. Bad or absent entries never throw: each key falls back to its
 * default, except sample_interval, which is clamped into range. A null or empty map gives the same
 * result as disabled(), and whether the server starts depends only on enabled.
 */
package com.q1.sdk.apm.perf.stream;

import java.util.Locale;
import java.util.Map;

public final class PerfStreamConfig {
    public final boolean enabled;
    public final int port;
    public final boolean autoStart;
    public final int sampleInterval;
    public final String sessionId;
    public final String checkid;

    private PerfStreamConfig(boolean enabled, int port, boolean autoStart, int sampleInterval, String sessionId, String checkid) {
        this.enabled = enabled;
        this.port = port;
        this.autoStart = autoStart;
        this.sampleInterval = sampleInterval;
        this.sessionId = sessionId;
        this.checkid = checkid == null ? "" : checkid;
    }

    public static PerfStreamConfig disabled() {
        // Disabled settings still carry a fresh auto session id and the default port 27180, so
        // callers can read every field without null checks.
        return new PerfStreamConfig(false, 27180, true, 1, autoSessionId(), "");
    }

    public static PerfStreamConfig from(Map<String, Object> config) {
        if (config == null || config.isEmpty()) {
            return disabled();
        }

        boolean enabled = parseBoolean(config, "enabled", false);
        // Port is rejected, not clamped: 0 or 70000 both become 27180.
        int port = parseInt(config, "port", 27180, 1, 65535);
        boolean autoStart = parseBoolean(config, "auto_start", true);
        // The interval is clamped instead: 0 becomes 1, 25 becomes 10, and a missing or
        // non-numeric value becomes 1.
        int sampleInterval = parseClampedInt(config, "sample_interval", 1, 1, 10);
        // Without session_id, each call gets a new id of the form auto_ followed by the current
        // millisecond time.
        String sessionId = parseString(config, "session_id", autoSessionId());
        String checkid = parseString(config, "checkid", "");

        return new PerfStreamConfig(enabled, port, autoStart, sampleInterval, sessionId, checkid);
    }

    public boolean shouldStart() {
        return enabled;
    }

    private static boolean parseBoolean(Map<String, Object> config, String key, boolean defaultValue) {
        Object value = config.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        String s = String.valueOf(value).trim();
        // Comparison ignores case and surrounding spaces, so " TRUE " is true, while text such as
        // "yes" or "1" keeps the default.
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        return defaultValue;
    }

    private static int parseInt(Map<String, Object> config, String key, int defaultValue, int min, int max) {
        Integer value = parseRawInt(config, key);
        if (value == null || value.intValue() < min || value.intValue() > max) {
            return defaultValue;
        }
        return value.intValue();
    }

    private static int parseClampedInt(Map<String, Object> config, String key, int defaultValue, int min, int max) {
        Integer value = parseRawInt(config, key);
        if (value == null) {
            return defaultValue;
        }
        if (value.intValue() < min) {
            return min;
        }
        if (value.intValue() > max) {
            return max;
        }
        return value.intValue();
    }

    private static Integer parseRawInt(Map<String, Object> config, String key) {
        Object value = config.get(key);
        if (value == null) {
            return null;
        }
        try {
            if (value instanceof Number) {
                // Non-integer numbers are truncated by intValue, so 2.9 gives 2, whereas the
                // string "2.9" fails parseInt and yields null.
                return Integer.valueOf(((Number) value).intValue());
            }
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String parseString(Map<String, Object> config, String key, String defaultValue) {
        Object value = config.get(key);
        if (value == null) {
            return defaultValue;
        }
        String text = String.valueOf(value);
        // An empty string counts as absent; any other non-null value, including a number, is kept
        // as its String.valueOf text.
        if (text == null || text.length() == 0) {
            return defaultValue;
        }
        return text;
    }

    private static String autoSessionId() {
        return String.format(Locale.US, "auto_%d", Long.valueOf(System.currentTimeMillis()));
    }
}
