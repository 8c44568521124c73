/*
 * Defines the line-based JSON wire format. parseCommand turns one incoming line into a Command
 * with id, action and params normalised to non-null values. hello builds the greeting that lists
 * supported commands and the ones marked as needing authentication. Result builds the reply
 * envelope with fields type, id, action, ok, code, message, timestamp_ms and data. Each builder
 * degrades instead of throwing: hello falls back to "{}", ok falls back to a fail envelope, and
 * fail falls back to "{}".
 */
package com.q1.sdk.apm.perf.stream;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议常量、命令解析、响应构造。
 */
public final class PerfStreamProtocol {
    /**
     * These constants are echoed in the hello message so a client can check compatibility.
     */
    static final String PROTOCOL = "apm_perf_stream_v1";
    static final String SCHEMA_VERSION = "1.0";
    static final String PLATFORM = "android";
    static final String FPS_SOURCE = "choreographer";
    static final String TRANSPORT = "usb_tcp";

    private PerfStreamProtocol() {
    }

    /**
     * Throws JSONException when the line is not a JSON object. A missing id or action becomes "",
     * and a missing or non-object params becomes an empty object.
     */
    static Command parseCommand(String line) throws JSONException {
        JSONObject json = new JSONObject(line);
        String id = json.optString("id", "");
        String action = json.optString("action", "");
        JSONObject params = json.optJSONObject("params");
        return new Command(id, action, params == null ? new JSONObject() : params);
    }

    static String hello(PerfStreamConfig config, String deviceId, int sampleInterval, boolean perfStreamEnabled) {
        try {
            JSONObject hello = new JSONObject();
            hello.put("type", "hello");
            hello.put("schema_version", SCHEMA_VERSION);
            hello.put("protocol", PROTOCOL);
            hello.put("platform", PLATFORM);
            hello.put("transport", TRANSPORT);
            // Without a config, the hello reports port 27180 and an empty session id.
            hello.put("device_port", config == null ? 27180 : config.port);
            hello.put("device_id", deviceId == null ? "" : deviceId);
            hello.put("session_id", config == null ? "" : config.sessionId);
            hello.put("sample_interval", sampleInterval);
            hello.put("perf_stream_enabled", perfStreamEnabled);
            // get_values and execute_action are marked as needing authentication, and both are
            // also listed in supported_commands.
            JSONArray authRequired = new JSONArray();
            authRequired.put("get_values");
            authRequired.put("execute_action");
            hello.put("auth_required_commands", authRequired);
            JSONArray supported = new JSONArray();
            supported.put("ping");
            supported.put("start_perf");
            supported.put("stop_perf");
            supported.put("snapshot");
            supported.put("set_interval");
            supported.put("enable_metric");
            supported.put("get_status");
            supported.put("set_context");
            supported.put("get_values");
            supported.put("execute_action");
            hello.put("supported_commands", supported);
            return hello.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * The constructor repeats the null checks so a Command built directly also never holds nulls.
     */
    static final class Command {
        final String id;
        final String action;
        final JSONObject params;

        Command(String id, String action, JSONObject params) {
            this.id = id == null ? "" : id;
            this.action = action == null ? "" : action;
            this.params = params == null ? new JSONObject() : params;
        }
    }

    static final class Result {
        static String ok(String id, String action, JSONObject data) {
            return ok(id, action, data, null);
        }

        /**
         * Extra keys are written after the standard fields, so they add top-level fields and can
         * override standard ones. For example, extra {"seq":3} adds "seq":3, while extra
         * {"code":"x"} replaces "success".
         */
        static String ok(String id, String action, JSONObject data, JSONObject extra) {
            try {
                JSONObject result = new JSONObject();
                result.put("type", "result");
                result.put("id", id == null ? "" : id);
                result.put("action", action == null ? "" : action);
                result.put("ok", true);
                result.put("code", "success");
                result.put("message", "");
                result.put("timestamp_ms", System.currentTimeMillis());
                result.put("data", data == null ? new JSONObject() : data);
                if (extra != null) {
                    Iterator<String> keys = extra.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        result.put(key, extra.opt(key));
                    }
                }
                return result.toString();
            } catch (JSONException e) {
                // A put failure is reported as an internal_error envelope carrying the exception
                // message.
                return fail(id, action, "internal_error", e.getMessage());
            }
        }

        /**
         * A null code becomes internal_error, a null message becomes "", and data is always an
         * empty object.
         */
        static String fail(String id, String action, String code, String message) {
            try {
                JSONObject result = new JSONObject();
                result.put("type", "result");
                result.put("id", id == null ? "" : id);
                result.put("action", action == null ? "" : action);
                result.put("ok", false);
                result.put("code", code == null ? "internal_error" : code);
                result.put("message", message == null ? "" : message);
                result.put("timestamp_ms", System.currentTimeMillis());
                result.put("data", new JSONObject());
                return result.toString();
            } catch (JSONException e) {
                return "{}";
            }
        }
    }
}
