package com.q1.testing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test access to the backend stand-in (stubs/BackendStandIn.java) on the proxy port: started once per
 * test JVM as its users start it, then read and fed through its operator routes.
 */
public final class StandIn {

    private static Process process;

    private StandIn() {
    }

    /** Starts the stand-in unless it already answers, and forgets what it holds. */
    public static synchronized void reset() throws Exception {
        if (!answers()) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            process = new ProcessBuilder(java, "stubs/BackendStandIn.java", String.valueOf(port()),
                    GameApp.APP_ID + "=" + GameApp.APP_KEY)
                    .redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
            long end = System.currentTimeMillis() + 30000;
            while (!answers()) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IllegalStateException("stand-in did not start, see target/stand-in.log");
                }
                Thread.sleep(200);
            }
        }
        call("POST", "/_stub/reset", null);
    }

    /** @return the JSON array of what the stand-in received under that kind */
    public static String received(String kind) throws IOException {
        return call("GET", "/_stub/received?kind=" + kind, null);
    }

    /** Adds an operator item (a task, a debug code, ...) of that kind. */
    public static void add(String kind, String json) throws IOException {
        call("POST", "/_stub/add?kind=" + kind, json);
    }

    public static int port() {
        return Integer.getInteger("proxy.port", 18080);
    }

    private static boolean answers() {
        try {
            call("GET", "/_stub/ping", null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String call(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        c.setConnectTimeout(2000);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            String text = out.toString(StandardCharsets.UTF_8);
            if (c.getResponseCode() >= 400) {
                throw new IOException(c.getResponseCode() + " " + text);
            }
            return text;
        }
    }
}
