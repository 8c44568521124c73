/*
 * Calls PerfStreamProtocol's static helpers directly, with no socket: parseCommand, hello and the
 * Result ok and fail builders, plus one line that is not JSON at all.
 */
package com.q1.sdk.apm.perf.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerfStreamProtocolTest {

    @Test
    public void parsesCommandLineAndAnswersWithHelloAndResults() throws Exception {
        PerfStreamProtocol.Command command = PerfStreamProtocol.parseCommand(
                "{\"id\":\"7\",\"action\":\"set_interval\",\"params\":{\"interval\":2}}");
        assertEquals("7", command.id);
        assertEquals("set_interval", command.action);
        assertEquals(2, command.params.getInt("interval"));
        // An empty object still gives a Command, with action "" and an empty params object rather
        // than nulls.
        PerfStreamProtocol.Command bare = PerfStreamProtocol.parseCommand("{}");
        assertEquals("", bare.action);
        assertEquals(0, bare.params.length());

        // With null arguments the hello falls back to port 27180. It lists ten supported commands,
        // with get_values first among those needing auth.
        JSONObject hello = new JSONObject(PerfStreamProtocol.hello(null, null, 1, true));
        assertEquals("hello", hello.getString("type"));
        assertEquals("apm_perf_stream_v1", hello.getString("protocol"));
        assertEquals(27180, hello.getInt("device_port"));
        assertEquals(10, hello.getJSONArray("supported_commands").length());
        assertEquals("get_values", hello.getJSONArray("auth_required_commands").getString(0));

        // A fail with a null code is reported as internal_error.
        JSONObject fail = new JSONObject(PerfStreamProtocol.Result.fail("7", "get_values", null, null));
        assertFalse(fail.getBoolean("ok"));
        assertEquals("internal_error", fail.getString("code"));
        // The extra object's keys are merged into the top level of the answer, next to ok.
        JSONObject ok = new JSONObject(PerfStreamProtocol.Result.ok("8", "ping", null,
                new JSONObject().put("missing_keys", "x")));
        assertTrue(ok.getBoolean("ok"));
        assertEquals("x", ok.getString("missing_keys"));
    }

    @Test(expected = JSONException.class)
    public void malformedLineThrows() throws Exception {
        // A bare word is not JSON, so parseCommand throws JSONException instead of returning a
        // Command.
        PerfStreamProtocol.parseCommand("ping");
    }
}
