/*
 * Routes one command line to the matching PerfStreamManager call and turns the outcome into a
 * reply line built by PerfStreamProtocol.Result. Controls such as ping, start_perf, stop_perf,
 * snapshot, set_interval, set_context and get_status act without a checkid, while get_values and
 * execute_action need a bridge, a non-empty checkid and well-formed parameters before
 * authentication is attempted. Failures are reported as codes such as invalid_param,
 * auth_required, auth_failed, timeout, unsupported_action and internal_error rather than thrown,
 * so the connection's read loop keeps going.
 */
package com.q1.sdk.apm.perf.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PerfStreamDispatcher {
    private final PerfStreamManager manager;

    PerfStreamDispatcher(PerfStreamManager manager) {
        this.manager = manager;
    }

    String dispatch(String line, PerfStreamConnection connection) {
        try {
            PerfStreamProtocol.Command command = PerfStreamProtocol.parseCommand(line);
            // A missing or empty action fails with the command's id and an empty action field.
            if (command.action == null || command.action.length() == 0) {
                return PerfStreamProtocol.Result.fail(command.id, "", "invalid_param", "missing action");
            }
            switch (command.action) {
                case "ping":
                    return handlePing(command);
                case "start_perf":
                    manager.startPerf();
                    return PerfStreamProtocol.Result.ok(command.id, command.action, new JSONObject());
                case "stop_perf":
                    manager.stopPerf();
                    return PerfStreamProtocol.Result.ok(command.id, command.action, new JSONObject());
                case "snapshot":
                    return PerfStreamProtocol.Result.ok(command.id, command.action, new JSONObject(manager.snapshot()));
                case "set_interval":
                    return handleSetInterval(command);
                case "set_context":
                    return handleSetContext(command);
                case "get_status":
                    return handleGetStatus(command);
                case "enable_metric":
                    // enable_metric changes nothing; it just echoes the given params back as its
                    // data.
                    return PerfStreamProtocol.Result.ok(command.id, command.action, command.params);
                case "get_values":
                    return handleGetValues(command);
                case "execute_action":
                    return handleExecuteAction(command);
                default:
                    return PerfStreamProtocol.Result.fail(command.id, command.action, "unsupported_action", "unsupported action");
            }
        } catch (JSONException e) {
            // A parse failure leaves no id to echo, so the reply carries an empty id and action.
            return PerfStreamProtocol.Result.fail("", "", "invalid_param", "invalid json");
        } catch (Throwable t) {
            // Anything else thrown, from parsing or from a manager call, becomes internal_error,
            // also with the id and action dropped.
            return PerfStreamProtocol.Result.fail("", "", "internal_error", t.getMessage());
        }
    }

    private String handlePing(PerfStreamProtocol.Command command) {
        try {
            JSONObject data = new JSONObject();
            data.put("protocol", "apm_perf_stream_v1");
            data.put("timestamp_ms", System.currentTimeMillis());
            // Reported as running when either a consumer is active or the TCP server is up;
            // get_status uses the same rule.
            data.put("sampler_running", manager.isConsumerActive() || manager.isServerRunning());
            data.put("sample_interval", manager.getSampleInterval());
            PerfStreamConfig config = manager.config();
            data.put("session_id", config == null ? "" : config.sessionId);
            return PerfStreamProtocol.Result.ok(command.id, command.action, data);
        } catch (Throwable t) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "internal_error", t.getMessage());
        }
    }

    private String handleSetInterval(PerfStreamProtocol.Command command) {
        // interval wins; sample_interval is read only when interval is absent or negative. For
        // example {"interval":-1,"sample_interval":5} sets 5, but
        // {"interval":0,"sample_interval":5} fails, because 0 is not negative and is out of range.
        int value = command.params.optInt("interval", -1);
        if (value < 0) {
            value = command.params.optInt("sample_interval", -1);
        }
        // Same 1 to 10 range that PerfStreamConfig clamps to, but here out-of-range values are
        // rejected and the manager's interval is left unchanged.
        if (value < 1 || value > 10) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "invalid_param", "interval out of range");
        }
        manager.setInterval(value);
        try {
            JSONObject data = new JSONObject();
            data.put("sample_interval", value);
            return PerfStreamProtocol.Result.ok(command.id, command.action, data);
        } catch (Throwable t) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "internal_error", t.getMessage());
        }
    }

    private String handleSetContext(PerfStreamProtocol.Command command) {
        // Absent keys are passed on as null, not as empty strings.
        String sessionId = command.params.optString("session_id", null);
        String caseId = command.params.optString("case_id", null);
        String scene = command.params.optString("scene", null);
        String stage = command.params.optString("stage", null);
        manager.setContext(sessionId, caseId, scene, stage);
        return PerfStreamProtocol.Result.ok(command.id, command.action, new JSONObject());
    }

    private String handleGetStatus(PerfStreamProtocol.Command command) {
        try {
            JSONObject data = new JSONObject();
            data.put("tcp_running", manager.isServerRunning());
            data.put("connection_count", manager.getConnectionCount());
            data.put("sampler_running", manager.isConsumerActive() || manager.isServerRunning());
            // Derived from the single active flag, so it is only ever 0 or 1.
            data.put("consumer_count", manager.isConsumerActive() ? 1 : 0);
            data.put("tcp_consumer_active", manager.isConsumerActive());
            data.put("sample_interval", manager.getSampleInterval());
            data.put("supported_actions", buildActions());
            data.put("dropped_count", manager.droppedCount());
            return PerfStreamProtocol.Result.ok(command.id, command.action, data);
        } catch (Throwable t) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "internal_error", t.getMessage());
        }
    }

    private JSONArray buildActions() {
        JSONArray arr = new JSONArray();
        List<String> list = manager.supportedActions();
        // A null list from the manager gives an empty supported_actions array.
        if (list != null) {
            for (String action : list) {
                arr.put(action);
            }
        }
        return arr;
    }

    /**
     * Returns null when authentication succeeds, otherwise the finished failure line; an
     * AuthTimeoutException is reported with code timeout instead of auth_failed.
     */
    private String requireAuth(PerfStreamProtocol.Command command, String checkid) {
        try {
            PerfStreamBridge.AuthResult auth = manager.authenticate(checkid);
            if (!auth.authenticated) {
                return PerfStreamProtocol.Result.fail(command.id, command.action, "auth_failed", auth.message);
            }
        } catch (AuthTimeoutException e) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "timeout", e.getMessage());
        }
        return null;
    }

    /** The checkid that the client sends with the command; the bridge checks it. */
    private String requestCheckid(PerfStreamProtocol.Command command) {
        return command.params.optString("checkid", "");
    }

    private String handleGetValues(PerfStreamProtocol.Command command) {
        // Cheap checks come first, in this order: bridge present, checkid given, keys valid; only
        // then is the checkid authenticated, so malformed requests never trigger authentication.
        if (manager.bridge() == null) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "unsupported_action", "bridge not implemented");
        }
        String checkid = requestCheckid(command);
        if (checkid.length() == 0) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "auth_required", "checkid required");
        }
        JSONArray keysArr = command.params.optJSONArray("keys");
        if (keysArr == null || keysArr.length() == 0) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "invalid_param", "missing keys");
        }
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < keysArr.length(); i++) {
            Object value = keysArr.opt(i);
            // Only non-empty string entries are kept: ["fps", 3, ""] yields just ["fps"], and a
            // list with none left fails as missing keys.
            if (value instanceof String && ((String) value).length() > 0) {
                keys.add((String) value);
            }
        }
        if (keys.isEmpty()) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "invalid_param", "missing keys");
        }
        String authError = requireAuth(command, checkid);
        if (authError != null) {
            return authError;
        }
        // The checkid goes along with the keys again, now that it has passed authentication above.
        PerfStreamBridge.ValuesResult result = manager.getValues(keys, checkid);
        try {
            JSONObject values = new JSONObject();
            if (result.values != null) {
                for (Map.Entry<String, Object> entry : result.values.entrySet()) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
            JSONObject extra = new JSONObject();
            // Missing keys go in an extra field beside the data, as an empty array when the bridge
            // gave null.
            extra.put("missing_keys", result.missingKeys == null ? new JSONArray() : new JSONArray(result.missingKeys));
            return PerfStreamProtocol.Result.ok(command.id, command.action, values, extra);
        } catch (Throwable t) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "internal_error", t.getMessage());
        }
    }

    private String handleExecuteAction(PerfStreamProtocol.Command command) {
        if (manager.bridge() == null) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "unsupported_action", "bridge not implemented");
        }
        String checkid = requestCheckid(command);
        if (checkid.length() == 0) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "auth_required", "checkid required");
        }
        String name = command.params.optString("name", "");
        if (name.length() == 0) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "invalid_param", "missing name");
        }
        String authError = requireAuth(command, checkid);
        if (authError != null) {
            return authError;
        }
        // args is null when the command has no args object; the bridge receives it as is.
        PerfStreamBridge.ActionResult result = manager.executeAction(name, command.params.optJSONObject("args"));
        try {
            JSONObject data = result.data == null ? new JSONObject() : result.data;
            if (result.ok) {
                return PerfStreamProtocol.Result.ok(command.id, command.action, data);
            }
            // On failure the bridge's own code and message are passed through, and its data is not
            // sent.
            return PerfStreamProtocol.Result.fail(command.id, command.action, result.code, result.message);
        } catch (Throwable t) {
            return PerfStreamProtocol.Result.fail(command.id, command.action, "internal_error", t.getMessage());
        }
    }
}
