/*
 * Turns one PerfInfo reading and the current labelling context into a flat perf_sample JSON
 * object, then frames it as a single newline-terminated line for the stream. Every metric key is
 * written even when perf or ctx is null, using zero, -1, an empty string or "unknown" instead, so
 * readers see the same key set unless a put fails. String metrics are parsed leniently: null,
 * "unknown" or unparseable text becomes the default rather than an error. Context carries the
 * session, case, scene and stage labels, with nulls already turned into empty strings.
 */
package com.q1.sdk.apm.perf.stream;

import android.os.SystemClock;

import com.q1.sdk.apm.perf.sample.PerfInfo;

import org.json.JSONException;
import org.json.JSONObject;

final class PerfSampleMapper {
    private PerfSampleMapper() {
    }

    static JSONObject toSample(PerfInfo perf, long seq, int sampleIntervalSeconds, Context ctx) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "perf_sample");
            obj.put("schema_version", "1.0");
            obj.put("platform", "android");

            obj.put("seq", seq);
            // Falls back to the wall clock only when there is no reading; uptime_ms below is
            // always taken now, so it reflects mapping time, not sampling time.
            obj.put("timestamp_ms", perf == null ? System.currentTimeMillis() : perf.timestamp_ms);
            obj.put("uptime_ms", SystemClock.elapsedRealtime());
            obj.put("sample_interval", sampleIntervalSeconds);

            obj.put("fps", parseInt(perf == null ? null : perf.fps, 0));
            obj.put("fps_source", perf == null ? "unknown" : safeString(perf.fps_source));

            obj.put("session_id", ctx == null ? "" : ctx.sessionId);
            obj.put("case_id", ctx == null ? "" : ctx.caseId);
            obj.put("scene", ctx == null ? "" : ctx.scene);
            obj.put("stage", ctx == null ? "" : ctx.stage);

            obj.put("app_cpu_percent", parseDouble(perf == null ? null : perf.app_cpu_percent, 0.0));
            obj.put("system_cpu_percent", parseDouble(perf == null ? null : perf.system_cpu_percent, 0.0));
            obj.put("app_memory_gb", parseDouble(perf == null ? null : perf.app_memory_gb, 0.0));
            obj.put("system_memory_used_gb", parseDouble(perf == null ? null : perf.system_memory_used_gb, 0.0));
            obj.put("system_memory_total_gb", parseDouble(perf == null ? null : perf.system_memory_total_gb, 0.0));
            obj.put("system_memory_used_percent", parseDouble(perf == null ? null : perf.system_memory_used_percent, 0.0));

            obj.put("battery_level", perf == null ? -1 : perf.battery_level);
            obj.put("battery_state", safeString(perf == null ? null : perf.battery_state));
            obj.put("thermal_state", safeString(perf == null ? null : perf.thermal_state));
            obj.put("network_type", safeString(perf == null ? null : perf.network_type));
        } catch (JSONException ignored) {
        }
        // If any put throws, the keys written before it are kept and the rest are absent; that
        // partly filled object is still returned.
        return obj;
    }

    static String toLine(JSONObject jsonSample) {
        if (jsonSample == null) {
            // A null sample still yields a valid, empty JSON line, so the one-object-per-line
            // framing stays intact.
            return "{}\n";
        }
        return jsonSample.toString() + "\n";
    }

    private static int parseInt(String value, int defaultValue) {
        try {
            if (value == null || "unknown".equalsIgnoreCase(value)) {
                return defaultValue;
            }
            // Fractional text is rounded, not truncated: "59.6" gives 60 and "59.4" gives 59;
            // non-numeric text such as "abc" falls to the catch and yields the default.
            return (int) Math.round(Double.parseDouble(value));
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    private static double parseDouble(String value, double defaultValue) {
        try {
            if (value == null || "unknown".equalsIgnoreCase(value)) {
                return defaultValue;
            }
            return Double.parseDouble(value);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    private static String safeString(String value) {
        return value == null || value.length() == 0 ? "unknown" : value;
    }

    static final class Context {
        final String sessionId;
        final String caseId;
        final String scene;
        final String stage;

        Context(String sessionId, String caseId, String scene, String stage) {
            this.sessionId = sessionId == null ? "" : sessionId;
            this.caseId = caseId == null ? "" : caseId;
            this.scene = scene == null ? "" : scene;
            this.stage = stage == null ? "" : stage;
        }
    }
}
