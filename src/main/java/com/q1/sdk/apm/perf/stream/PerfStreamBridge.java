/*
 * Defines what a host supplies so the stream can authenticate a checkid, read named values and run
 * named actions, along with the result holders those calls return. AuthResult and ActionResult
 * turn null strings into empty ones, and ActionResult turns a null data object into an empty one.
 * ValuesResult keeps both of its fields exactly as passed, so either may be null.
 */
package com.q1.sdk.apm.perf.stream;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Optional integration point that lets the stream read values and run actions after checkid authentication.
 */
public interface PerfStreamBridge {
    public static final class AuthResult {
        public final boolean authenticated;
        public final String message;

        public AuthResult(boolean authenticated, String message) {
            this.authenticated = authenticated;
            this.message = message == null ? "" : message;
        }
    }

    public static final class ValuesResult {
        public final Map<String, Object> values;
        /**
         * Keys the host could not supply; the dispatcher reports these to the client as
         * missing_keys.
         */
        public final List<String> missingKeys;

        public ValuesResult(Map<String, Object> values, List<String> missingKeys) {
            this.values = values;
            this.missingKeys = missingKeys;
        }
    }

    public static final class ActionResult {
        public final boolean ok;
        public final String code;
        public final String message;
        public final JSONObject data;

        public ActionResult(boolean ok, String code, String message, JSONObject data) {
            this.ok = ok;
            this.code = code == null ? "" : code;
            this.message = message == null ? "" : message;
            this.data = data == null ? new JSONObject() : data;
        }
    }

    List<String> getSupportedActions();

    AuthResult authenticate(String checkid);

    ValuesResult getValues(List<String> keys);

    ActionResult executeAction(String name, JSONObject args);
}
