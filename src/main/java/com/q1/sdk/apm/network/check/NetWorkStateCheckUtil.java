/*
 * Runs a network check on the shared thread pool and reports it as one event. It resolves the
 * host, opens a TCP connection to the first address, and for URL checks also fetches the URL and
 * reads the status code. run fills a result map with timings in milliseconds, the resolved
 * addresses, the HTTP code or the error text. It returns ok or the name of the first step that
 * failed. check adds the target and that result, logs the map and reports it.
 */
package com.q1.sdk.apm.network.check;

import android.net.Uri;
import android.text.TextUtils;

import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.utils.FixedThreadPool;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络诊断：在后台依次检查域名解析、TCP 连接，URL 再检查 HTTP 应答，
 * 结果作为事件 apm_network_check 上报（result：ok / dns_failed / connect_failed / http_failed）。
 */
public class NetWorkStateCheckUtil {

    private static final String EVENT = "apm_network_check";
    /**
     * Applied to the TCP connect and to both the HTTP connect and read, so a URL check can wait
     * about 15 seconds across these steps, not counting DNS.
     */
    private static final int TIMEOUT_MS = 5000;

    public static void checkNetWorkByUrl(final String requestUrl) {
        FixedThreadPool.getInstance().execute(() -> {
            Uri uri = Uri.parse(requestUrl == null ? "" : requestUrl);
            int port = uri.getPort() > 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            check(requestUrl, uri.getHost(), port, requestUrl);
        });
    }

    public static void checkNetWorkByIp(final String ip, final int port) {
        FixedThreadPool.getInstance().execute(() -> check(ip + ":" + port, ip, port, null));
    }

    /** 只给主机名时检查其 80 端口。 */
    public static void checkNetWorkByIp(final String host) {
        checkNetWorkByIp(host, 80);
    }

    private static void check(String target, String host, int port, String url) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("target", target);
        // run is evaluated before this put, so the details it adds come after target and before
        // result in the insertion-ordered map.
        result.put("result", run(host, port, url, result));
        LogUtils.i(ApmTag.Q1_APM_HTTP, "network check: " + result);
        BcReporterHelper.report(EVENT, result);
    }

    private static String run(String host, int port, String url, Map<String, Object> out) {
        // A null URL, or one without a host, ends here and is reported as a DNS failure with no
        // timing.
        if (TextUtils.isEmpty(host)) {
            out.put("error", "no host");
            return "dns_failed";
        }
        long start = System.nanoTime();
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            out.put("error", String.valueOf(e));
            return "dns_failed";
        } finally {
            // In finally so the time is recorded whether the lookup succeeded or threw.
            out.put("dns_ms", (System.nanoTime() - start) / 1000000);
        }
        out.put("ips", Arrays.toString(addresses));
        start = System.nanoTime();
        try (Socket socket = new Socket()) {
            // Only the first resolved address is tried.
            socket.connect(new InetSocketAddress(addresses[0], port), TIMEOUT_MS);
        } catch (Exception e) {
            out.put("error", String.valueOf(e));
            return "connect_failed";
        } finally {
            out.put("connect_ms", (System.nanoTime() - start) / 1000000);
        }
        // IP checks pass a null url and stop after the TCP step.
        if (url == null) {
            return "ok";
        }
        start = System.nanoTime();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            out.put("http_code", code);
            // Any code below 400 counts as ok, so 302 gives ok and 404 gives http_failed.
            return code < 400 ? "ok" : "http_failed";
        } catch (Exception e) {
            out.put("error", String.valueOf(e));
            return "http_failed";
        } finally {
            out.put("http_ms", (System.nanoTime() - start) / 1000000);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
