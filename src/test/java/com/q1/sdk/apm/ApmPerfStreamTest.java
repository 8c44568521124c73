package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.perf.stream.PerfStreamBridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12 perf stream on 127.0.0.1:27182; the bridge is the test's own (the business bridge is not built yet). */
@RunWith(RobolectricTestRunner.class)
public class ApmPerfStreamTest {

    private BufferedReader in;
    private PrintWriter out;

    @Test
    public void clientGetsHelloAndEveryCommandAnswers() throws Exception {
        ApmRun.init();
        Q1ApmSDK.registerPerfStreamBridge("{\"enabled\":true,\"port\":27182,\"auto_start\":false,\"checkid\":\"ck-1\"}", new Bridge());
        try (Socket socket = new Socket("127.0.0.1", 27182)) {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(socket.getOutputStream(), true);
            JSONObject hello = new JSONObject(in.readLine());
            assertEquals("hello", hello.getString("type"));
            assertEquals(27182, hello.getInt("device_port"));

            assertEquals("apm_perf_stream_v1", call("ping", "{}").getJSONObject("data").getString("protocol"));
            assertTrue(call("start_perf", "{}").getBoolean("ok"));
            assertTrue(call("get_status", "{}").getJSONObject("data").getBoolean("tcp_consumer_active"));
            assertTrue(call("stop_perf", "{}").getBoolean("ok"));
            assertEquals("perf_sample", call("snapshot", "{}").getJSONObject("data").getString("type"));
            assertEquals(3, call("set_interval", "{\"interval\":3}").getJSONObject("data").getInt("sample_interval"));
            assertEquals("invalid_param", call("set_interval", "{\"interval\":30}").getString("code"));
            assertTrue(call("set_context", "{\"session_id\":\"s1\",\"scene\":\"battle\"}").getBoolean("ok"));
            assertEquals("x", call("enable_metric", "{\"metric\":\"x\"}").getJSONObject("data").getString("metric"));
            JSONObject values = call("get_values", "{\"keys\":[\"level\",\"gold\"]}");
            assertEquals(7, values.getJSONObject("data").getInt("level"));
            assertEquals("gold", values.getJSONArray("missing_keys").getString(0));
            assertTrue(call("execute_action", "{\"name\":\"startApp\"}").getBoolean("ok"));

            Q1ApmSDK.registerPerfStreamBridge("{\"enabled\":true,\"port\":27182,\"checkid\":\"wrong\"}", new Bridge());
            assertEquals("auth_failed", call("get_values", "{\"keys\":[\"level\"]}").getString("code"));
        }
        Q1ApmSDK.release();
        // the listening socket goes once the accept thread has let go of it
        ApmRun.await(0, () -> {
            try (Socket ignored = new Socket("127.0.0.1", 27182)) {
                return false;
            } catch (IOException refused) {
                return true;
            }
        });
    }

    private JSONObject call(String action, String params) throws Exception {
        String id = action + System.nanoTime();
        out.println("{\"id\":\"" + id + "\",\"action\":\"" + action + "\",\"params\":" + params + "}");
        while (true) {
            JSONObject line = new JSONObject(in.readLine());
            if (id.equals(line.optString("id"))) {
                return line;
            }
        }
    }

    private static final class Bridge implements PerfStreamBridge {
        @Override
        public List<String> getSupportedActions() {
            return Collections.singletonList("startApp");
        }

        @Override
        public AuthResult authenticate(String checkid) {
            return new AuthResult("ck-1".equals(checkid), "ck-1".equals(checkid) ? "ok" : "unknown checkid");
        }

        @Override
        public ValuesResult getValues(List<String> keys) {
            return new ValuesResult(Collections.singletonMap("level", (Object) 7), Arrays.asList("gold"));
        }

        @Override
        public ActionResult executeAction(String name, JSONObject args) {
            return new ActionResult("startApp".equals(name), "startApp".equals(name) ? "" : "unsupported_action", "", null);
        }
    }
}
