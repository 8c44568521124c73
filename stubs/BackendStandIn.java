/*
 * Stand-in for the SDK's backend servers (APM task/upload/status, file server, time sync, developer
 * log config, BC report log, debug-code check, account session and binding). It is not the real
 * service: one JDK HttpServer that keeps what it receives and computes each answer from the request.
 *
 * Run: java stubs/BackendStandIn.java PORT [APP_ID=APP_KEY ...]   (the apps whose signatures it checks)
 * The SDK reaches it through the JVM proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT),
 * so requests arrive with absolute URIs and are routed by path.
 *
 * BC report log: POST .../applog/addappstartlog, a JSON report whose Sign is checked with the app key of its
 * AppID; answers code 1 and keeps it (kind "report"), -1 for a bad Sign, -2 for an unknown AppID.
 *
 * Debug-code check: GET .../debug/detectioncode (signed query); result true when an operator added the
 * detectioncode as kind "debug-code" {"code":"..."[,"APPID":"..."]}; received kind "debug-code".
 *
 * Account server: POST .../tokens/action/refresh (session refresh) and .../accounts/action/userbind (binding),
 * signed JSON, for the operator's accounts (kind "account").
 *
 * Operator routes (direct, http://127.0.0.1:PORT):
 *   GET  /_stub/ping                  -> {"ok":true}
 *   GET  /_stub/received?kind=K       -> JSON array of what came in under kind K (see record(...) calls)
 *   POST /_stub/reset                 -> forget everything received and added
 *   POST /_stub/add?kind=K  (JSON)    -> add an operator item (kinds are listed at the routes that read them)
 *
 * APM (signed like the SDK signs: lower-cased sorted "k=v&..." of the query, and of the JSON body fields,
 * HMAC-SHA256 under the app key of the query's AppId; a bad sign answers errorCode 40001):
 *   GET  .../apm/task              -> the operator's tasks for the AppId that no apm/upload or apm/status has
 *                                     named yet (errorCode 30001 when none); received kind "apm-task" (the query)
 *   POST .../apm/upload, apm/status -> recorded as "apm-upload" / "apm-status" (body plus AppId); a repeated
 *                                     taskId answers 30004 / 30005
 *   POST .../file/upload (multipart, part "file") -> keeps the file in a temp folder, answers {"url":...};
 *                                     received kind "file" {name, size, url, entries (names inside a zip)}
 *   GET  .../v2/api/                -> time sync, result = the stand-in's clock in ms
 *   GET  .../appsetting/developer   -> the developer log config (errorCode 0, result {} by default)
 * APM operator kinds:
 *   apm-task     a log task {"rid":N,"startTime":s,"endTime":s[,"downloadUrl":"relative/path"]} or a diagnosis
 *                task {"batchId":N,"effectMode":1|2,"collectContent":"1,2,3","collectDuration":s,
 *                "sampleInterval":s,"expireTime":epochSeconds}; an optional "AppId" limits it to that app
 *   developer    the config apm's ConfigBean reads (blockedFps, blockedIntervalValue, reportBlackList, ...);
 *                the last one added for the AppId (or without AppId) is answered
 *   file-refuse  {} : the file endpoint refuses the next upload (errorCode 503), one per item
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendStandIn {

    /** What came in, by kind. */
    static final Map<String, List<Object>> RECEIVED = new ConcurrentHashMap<>();
    /** App keys by app id, from the command line. */
    static final Map<String, String> APP_KEYS = new ConcurrentHashMap<>();
    /** What an operator added, by kind. */
    static final Map<String, List<Object>> ADDED = new ConcurrentHashMap<>();

    interface Route {
        Object handle(Request request) throws Exception;
    }

    /** Routes by the end of the request path; the first match wins. */
    static final Map<String, Route> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("/_stub/ping", r -> Json.obj("ok", true));
        ROUTES.put("/_stub/received", r -> list(RECEIVED, r.query.get("kind")));
        ROUTES.put("/_stub/reset", r -> {
            RECEIVED.clear();
            ADDED.clear();
            return Json.obj("ok", true);
        });
        ROUTES.put("/_stub/add", r -> {
            list(ADDED, r.query.get("kind")).add(Json.parse(r.text()));
            return Json.obj("ok", true);
        });
        // BC report log (app start log); what it accepts is kept under kind "report"
        ROUTES.put("/applog/addappstartlog", BackendStandIn::bcReport);
        // account server: session refresh and binding
        ROUTES.put("/tokens/action/refresh", BackendStandIn::refreshSession);
        ROUTES.put("/accounts/action/userbind", BackendStandIn::bindUser);
        // debug-code check of the perf stream's checkid
        ROUTES.put("/debug/detectioncode", BackendStandIn::debugCode);
        // APM
        ROUTES.put("/apm/task", BackendStandIn::apmTask);
        ROUTES.put("/apm/upload", r -> apmRecord(r, "apm-upload", 30004));
        ROUTES.put("/apm/status", r -> apmRecord(r, "apm-status", 30005));
        ROUTES.put("/file/upload", BackendStandIn::fileUpload);
        ROUTES.put("/v2/api/", r -> Json.obj("errorCode", 0, "message", "ok", "result", System.currentTimeMillis()));
        ROUTES.put("/appsetting/developer", BackendStandIn::developerConfig);
    }

    /**
     * A BC report: a JSON object whose Sign is the HMAC-SHA256 (lower-case hex), under the app key of its
     * AppID, of its other fields but ExtInfo (null ones left out), keys lower-cased and sorted, as
     * "k1=v1&k2=v2". Answers code 1 and keeps it, or code -1 for a bad Sign, -2 for an unknown AppID.
     */
    @SuppressWarnings("unchecked")
    static Object bcReport(Request r) throws Exception {
        Map<String, Object> report = (Map<String, Object>) Json.parse(r.text());
        String appKey = APP_KEYS.get(String.valueOf(report.get("AppID")));
        if (appKey == null) {
            return Json.obj("code", -2, "message", "unknown AppID " + report.get("AppID"));
        }
        Map<String, Object> signed = new LinkedHashMap<>(report);
        signed.remove("Sign");
        signed.remove("ExtInfo");
        signed.values().removeIf(v -> v == null);
        if (!sign(appKey, signed).equals(report.get("Sign"))) {
            return Json.obj("code", -1, "message", "Sign error");
        }
        record("report", report);
        return Json.obj("code", 1, "message", "ok");
    }

    /**
     * The debug-code check: the query is signed like the account calls (key of its APPID); result is true
     * when an operator registered its detectioncode (kind "debug-code" {"code":"..."[,"APPID":"..."]}).
     */
    static Object debugCode(Request r) throws Exception {
        Map<String, Object> fields = new LinkedHashMap<>(r.query);
        Object sign = fields.remove("sign");
        record("debug-code", r.query);
        if (!signedBy(r.query.get("APPID"), fields, sign)) {
            return Json.obj("errorCode", 40001, "message", "sign error", "result", false);
        }
        boolean valid = false;
        for (Object item : snapshot(ADDED, "debug-code")) {
            Map<?, ?> code = (Map<?, ?>) item;
            valid |= String.valueOf(code.get("code")).equals(r.query.get("detectioncode"))
                    && (!code.containsKey("APPID") || String.valueOf(code.get("APPID")).equals(r.query.get("APPID")));
        }
        return Json.obj("errorCode", 0, "message", valid ? "ok" : "detection code not valid", "result", valid);
    }

    // ---- account server: session refresh and binding ----
    // Accounts are operator items: /_stub/add?kind=account {"userId":"u1","refreshToken":"r1"}. The stand-in
    // keeps each account's current session, refresh token and bound platform accounts in that item.

    /** Signed JSON body: the params if the sign matches the app key of their APPID, else null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> signedJson(Request r) throws Exception {
        Map<String, Object> params = new LinkedHashMap<>((Map<String, Object>) Json.parse(r.text()));
        Object sign = params.remove("sign");
        return signedBy(params.get("APPID"), params, sign) ? params : null;
    }

    /** Whether sign is the signature of the fields under the app key of that app id. */
    static boolean signedBy(Object appId, Map<String, Object> fields, Object sign) {
        String key = APP_KEYS.get(String.valueOf(appId));
        try {
            return key != null && sign(key, fields).equals(sign);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The SDK's signature: HMAC-SHA256 (lower-case hex) under the app key of "k1=v1&k2=v2" over the
     * fields, keys lower-cased and sorted.
     */
    static String sign(String appKey, Map<String, Object> fields) throws Exception {
        Map<String, Object> sorted = new TreeMap<>();
        fields.forEach((k, v) -> sorted.put(k.toLowerCase(Locale.ENGLISH), v));
        StringBuilder text = new StringBuilder();
        sorted.forEach((k, v) -> text.append(text.length() > 0 ? "&" : "").append(k).append('=').append(v));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> account(String field, Object value) {
        for (Object item : list(ADDED, "account")) {
            Map<String, Object> account = (Map<String, Object>) item;
            if (value != null && !"".equals(value) && value.equals(account.get(field))) {
                return account;
            }
        }
        return null;
    }

    /** A new session and refresh token for the account, answered as the SDK's UserInfo. */
    static Map<String, Object> login(Map<String, Object> account) {
        account.put("session", UUID.randomUUID().toString());
        account.put("refreshToken", UUID.randomUUID().toString());
        Object bound = account.getOrDefault("bound", new ArrayList<>());
        return Json.obj("errorCode", 0, "message", "ok", "result", Json.obj(
                "session", account.get("session"), "refreshToken", account.get("refreshToken"),
                "userId", account.get("userId"), "bindUserList", Json.write(bound)));
    }

    static Map<String, Object> refused(int code, String message) {
        return Json.obj("errorCode", code, "message", message, "result", null);
    }

    static Object refreshSession(Request r) throws Exception {
        Map<String, Object> params = signedJson(r);
        record("refresh", params == null ? Json.parse(r.text()) : params);
        if (params == null) {
            return refused(401, "bad sign");
        }
        Map<String, Object> account = account("refreshToken", params.get("refreshToken"));
        return account == null ? refused(1002, "refresh token not valid") : login(account);
    }

    @SuppressWarnings("unchecked")
    static Object bindUser(Request r) throws Exception {
        Map<String, Object> params = signedJson(r);
        record("bind", params == null ? Json.parse(r.text()) : params);
        if (params == null) {
            return refused(401, "bad sign");
        }
        Map<String, Object> account = account("userId", params.get("userId"));
        if (account == null) {
            return refused(1003, "no such account");
        }
        String platformAccount = params.get("userType") + ":" + params.get("openAppId") + ":" + params.get("token");
        for (Object other : list(ADDED, "account")) {
            List<Object> bound = (List<Object>) ((Map<String, Object>) other).get("bound");
            if (other != account && bound != null && bound.contains(platformAccount)) {
                return refused(1004, "bound to another account");
            }
        }
        List<Object> bound = (List<Object>) account.computeIfAbsent("bound", k -> new ArrayList<>());
        if (!bound.contains(platformAccount)) {
            bound.add(platformAccount);
        }
        return login(account);
    }


    // ---------------------------------------------------------------- APM

    static Object apmTask(Request r) {
        if (!validSign(r.query, null)) {
            return Json.obj("errorCode", 40001, "message", "sign error", "result", null);
        }
        record("apm-task", new LinkedHashMap<>(r.query));
        List<Object> result = new ArrayList<>();
        for (Object item : snapshot(ADDED, "apm-task")) {
            Map<?, ?> task = (Map<?, ?>) item;
            long batchId = number(task.get("batchId"));
            long id = batchId != 0 ? batchId : number(task.get("rid"));
            if (forApp(task, r) && !taskNamed("apm-upload", id) && !taskNamed("apm-status", id)) {
                result.add(task);
            }
        }
        return Json.obj("errorCode", result.isEmpty() ? 30001 : 0, "message", result.isEmpty() ? "no task" : "ok",
                "result", result);
    }

    @SuppressWarnings("unchecked")
    static Object apmRecord(Request r, String kind, int repeatCode) {
        Map<String, Object> body = (Map<String, Object>) Json.parse(r.text());
        if (!validSign(r.query, body)) {
            return Json.obj("errorCode", 40001, "message", "sign error");
        }
        long taskId = number(body.get("taskId"));
        boolean repeat = taskId != 0 && taskNamed(kind, taskId);
        body.put("AppId", r.query.get("AppId"));
        record(kind, body);
        return repeat ? Json.obj("errorCode", repeatCode, "message", "already recorded")
                : Json.obj("errorCode", 0, "message", "ok");
    }

    static final Path FILES = tempDir();
    static final AtomicInteger FILE_NO = new AtomicInteger();

    static Object fileUpload(Request r) throws IOException {
        List<Object> refuse = list(ADDED, "file-refuse");
        synchronized (refuse) {
            if (!refuse.isEmpty()) {
                refuse.remove(0);
                return Json.obj("errorCode", 503, "message", "file server refused the upload");
            }
        }
        String type = String.valueOf(r.header("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"file\"");
        if (part < 0) {
            return Json.obj("errorCode", 400, "message", "no file part");
        }
        int nameAt = body.indexOf("filename=\"", part) + 10;
        String name = body.substring(nameAt, body.indexOf('"', nameAt)).replaceAll("[^\\w.-]", "_");
        int start = body.indexOf("\r\n\r\n", part) + 4;
        byte[] data = body.substring(start, body.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
        int no = FILE_NO.incrementAndGet();
        Files.write(FILES.resolve(no + "_" + name), data);
        String url = "http://" + r.header("Host") + "/files/" + no + "/" + name;
        record("file", Json.obj("name", name, "size", data.length, "url", url, "entries", zipEntries(data)));
        return Json.obj("errorCode", 0, "message", "ok", "result", Json.obj("url", url));
    }

    static Object developerConfig(Request r) {
        if (!validSign(r.query, null)) {
            return Json.obj("errorCode", 40001, "message", "sign error", "result", null);
        }
        Object config = Json.obj();
        for (Object item : snapshot(ADDED, "developer")) {
            if (forApp((Map<?, ?>) item, r)) {
                config = item;
            }
        }
        return Json.obj("errorCode", 0, "message", "ok", "result", config);
    }

    /** The APM sign: over the query (but sign) and the body fields together, keyed by the app key of AppId. */
    static boolean validSign(Map<String, String> query, Map<String, Object> body) {
        Map<String, Object> fields = new LinkedHashMap<>(query);
        Object sign = fields.remove("sign");
        if (body != null) {
            fields.putAll(body);
        }
        return signedBy(query.get("AppId"), fields, sign);
    }

    static boolean forApp(Map<?, ?> item, Request r) {
        return !item.containsKey("AppId") || String.valueOf(item.get("AppId")).equals(r.query.get("AppId"));
    }

    static boolean taskNamed(String kind, long taskId) {
        for (Object item : snapshot(RECEIVED, kind)) {
            if (number(((Map<?, ?>) item).get("taskId")) == taskId) {
                return true;
            }
        }
        return false;
    }

    static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    static List<Object> snapshot(Map<String, List<Object>> store, String kind) {
        List<Object> items = list(store, kind);
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    static List<Object> zipEntries(byte[] data) {
        List<Object> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                names.add(e.getName());
            }
        } catch (IOException ignored) {
        }
        return names;
    }

    static Path tempDir() {
        try {
            return Files.createTempDirectory("stand-in-files");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        for (int k = 1; k < args.length; k++) {
            String[] app = args[k].split("=", 2);
            APP_KEYS.put(app[0], app[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendStandIn::serve);
        server.start();
        System.out.println("BackendStandIn listening on 127.0.0.1:" + port);
    }

    static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Request request = new Request(exchange);
            Route route = null;
            for (Map.Entry<String, Route> entry : ROUTES.entrySet()) {
                if (request.path.endsWith(entry.getKey())) {
                    route = entry.getValue();
                    break;
                }
            }
            if (route == null) {
                status = 404;
                answer = Json.obj("code", 404, "message", "no route for " + request.path);
            } else {
                answer = route.handle(request);
            }
        } catch (Exception e) {
            status = 500;
            answer = Json.obj("code", 500, "message", String.valueOf(e));
        }
        byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static List<Object> list(Map<String, List<Object>> store, String kind) {
        return store.computeIfAbsent(String.valueOf(kind), k -> Collections.synchronizedList(new ArrayList<>()));
    }

    static void record(String kind, Object item) {
        list(RECEIVED, kind).add(item);
    }

    /** One request: path, query and body. */
    static final class Request {
        final String path;
        final Map<String, String> query;
        final byte[] body;
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            URI uri = exchange.getRequestURI();
            this.path = uri.getPath();
            this.query = form(uri.getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                this.body = out.toByteArray();
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** Decodes "a=1&b=2" (query strings and form bodies), keeping the order. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Minimal JSON: objects are LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Map<String, Object> obj(Object... keyValues) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int k = 0; k < keyValues.length; k += 2) {
                map.put((String) keyValues[k], keyValues[k + 1]);
            }
            return map;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.ws();
            if (json.i != text.length()) {
                throw new IllegalArgumentException("trailing text at " + json.i);
            }
            return value;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    ws();
                    String key = string();
                    ws();
                    expect(':');
                    map.put(key, value());
                    ws();
                    if (s.charAt(i++) == '}') {
                        return map;
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    ws();
                    if (s.charAt(i++) == ']') {
                        return list;
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return true;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return false;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
            }
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + (i - 1));
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object value) {
            if (value == null || value instanceof Boolean || value instanceof Number) {
                sb.append(value);
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                List<?> list = (List<?>) value;
                synchronized (list) {
                    for (int k = 0; k < list.size(); k++) {
                        if (k > 0) {
                            sb.append(',');
                        }
                        write(sb, list.get(k));
                    }
                }
                sb.append(']');
            } else {
                sb.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            }
        }
    }
}
