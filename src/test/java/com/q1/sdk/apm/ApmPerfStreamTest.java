/*
 * Starts the SDK and turns on the perf stream through ApmInit.setPerfStreamConfig with a
 * percent-encoded JSON config. It then connects as a client on port 27182 and runs each command
 * once. A reader thread moves every line the device sends into lines; call writes one command with
 * a unique id and polls that queue, dropping lines with other ids, while idling the main looper.
 * Commands that need auth succeed only when the command itself carries the checkid that the
 * StandIn debug-code answer holds. After release, the test waits until connections are refused.
 */
package com.q1.sdk.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.business.ApmInit;
import com.q1.sdk.common.config.AppParameter;
import com.q1.testing.GameApp;
import com.q1.testing.StandIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The perf stream on 127.0.0.1:27182, configured by the game through ApmInit; the client's checkid checked by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApmPerfStreamTest {

    /**
     * Filled by the reader thread and drained by the hello read and by call; the blocking queue
     * hands lines across the two threads.
     */
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /**
     * Set only once the socket is open, so call works only inside the try block.
     */
    private PrintWriter out;

    @Test
    public void clientGetsHelloAndEveryCommandAnswers() throws Exception {
        StandIn.reset();
        // The debug-code answer holds ck-1, the same value as the checkid in the config and in the
        // authorized commands below.
        StandIn.add("debug-code", "{\"code\":\"ck-1\"}");
        ApmRun.init();
        // auto_start is false, so the stream only runs once the start_perf command asks for it.
        ApmInit.setPerfStreamConfig(Uri.encode("{\"enabled\":true,\"port\":27182,\"auto_start\":false,\"checkid\":\"ck-1\"}"));
        try (Socket socket = new Socket("127.0.0.1", 27182)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // The reader ends at end of stream, or with an IOException once the socket closes.
            new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            out = new PrintWriter(socket.getOutputStream(), true);
            // take blocks for the first line; the hello arrives before any command is sent.
            JSONObject hello = new JSONObject(lines.take());
            assertEquals("hello", hello.getString("type"));
            assertEquals(27182, hello.getInt("device_port"));

            assertEquals("apm_perf_stream_v1", call("ping", "{}").getJSONObject("data").getString("protocol"));
            assertTrue(call("start_perf", "{}").getBoolean("ok"));
            assertTrue(call("get_status", "{}").getJSONObject("data").getBoolean("tcp_consumer_active"));
            assertTrue(call("stop_perf", "{}").getBoolean("ok"));
            assertEquals("perf_sample", call("snapshot", "{}").getJSONObject("data").getString("type"));
            // An interval of 3 is accepted and one of 30 is refused as invalid_param, so the
            // allowed range ends somewhere between them.
            assertEquals(3, call("set_interval", "{\"interval\":3}").getJSONObject("data").getInt("sample_interval"));
            assertEquals("invalid_param", call("set_interval", "{\"interval\":30}").getString("code"));
            assertTrue(call("set_context", "{\"session_id\":\"s1\",\"scene\":\"battle\"}").getBoolean("ok"));
            assertEquals("x", call("enable_metric", "{\"metric\":\"x\"}").getJSONObject("data").getString("metric"));
            // the client proves itself with the checkid it sends; the game's own config does not count
            assertEquals("auth_required", call("get_values", "{\"keys\":[\"appid\"]}").getString("code"));
            assertEquals("auth_required", call("execute_action", "{\"name\":\"startApp\"}").getString("code"));
            // gold is not a known key, so it comes back in missing_keys while appid and uuid get
            // their values.
            JSONObject values = call("get_values", "{\"keys\":[\"appid\",\"uuid\",\"gold\"],\"checkid\":\"ck-1\"}");
            assertEquals(GameApp.APP_ID, values.getJSONObject("data").getString("appid"));
            assertEquals(AppParameter.uuid(), values.getJSONObject("data").getString("uuid"));
            assertEquals("gold", values.getJSONArray("missing_keys").getString(0));
            assertTrue(call("execute_action", "{\"name\":\"startApp\",\"checkid\":\"ck-1\"}").getBoolean("ok"));
            // The authorized action is expected to send the checkid to StandIn as detectioncode.
            assertTrue(StandIn.received("debug-code").contains("\"detectioncode\":\"ck-1\""));

            // A wrong checkid gives auth_failed, while no checkid at all gave auth_required.
            assertEquals("auth_failed", call("get_values", "{\"keys\":[\"appid\"],\"checkid\":\"wrong\"}").getString("code"));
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

    /** Sends one command and waits for its result, letting the main thread run actions meanwhile. */
    private JSONObject call(String action, String params) throws Exception {
        // Appending nanoTime makes each id unique, so a late answer to an earlier command is never
        // taken for this one.
        String id = action + System.nanoTime();
        out.println("{\"id\":\"" + id + "\",\"action\":\"" + action + "\",\"params\":" + params + "}");
        // 200 rounds of up to 50 ms each gives about 10 s before the command counts as unanswered.
        for (int round = 0; round < 200; round++) {
            // Idling the main looper lets work the command queued on the main thread run, which an
            // action such as startApp needs before it answers.
            ShadowLooper.idleMainLooper();
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line != null && id.equals(new JSONObject(line).optString("id"))) {
                return new JSONObject(line);
            }
        }
        throw new AssertionError("no answer to " + action);
    }
}
