/*
 * A stand-in for the game's servers, for runs and tests on this machine: the game API
 * (/api/v1, /api/v2), the web pages (a tiny HTML page for any other GET), the upgrade host
 * (/api/v2/micro_versions/@current and /download/app.apk), plugin, report and metrics hosts
 * (any POST or PUT outside /api, and GETs under their paths, answer 200 {}), the push socket and
 * the game gateway socket. Answers are computed from a small in-memory state (ServerState).
 *
 * One port on 127.0.0.1 serves all of it: each connection's first request head is read, and the
 * connection is passed on to an inner HTTP server, or to the inner WebSocket server when it asks
 * for an upgrade. HTTP replies close the connection, so each connection carries one request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StandInServer {
    static final int ERR_NOT_SIGNED_IN = 1006;
    static final int ERR_NO_CONTAINER = 1209;
    static final int ERR_NO_TIME = 1210;
    static final int ERR_PLAYING = 1211;
    static final int ERR_NO_TICKET = 1212;
    static final int ERR_CLIENT_TOO_OLD = 1812;

    private static final String[] REPORT_PATHS = {"/collect", "/update", "/sdkhot", "/sdkwhite", "/metrics", "/report", "/plugin"};

    private final ServerState state = new ServerState();
    private final ServerSocket front;
    private final HttpServer http;
    private final SocketServer sockets;
    private final ExecutorService pipes = Executors.newCachedThreadPool(daemon("stand-in-pipe"));
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(daemon("stand-in-queue"));
    /** Upgrade packages served, by package name and version code. */
    private final Map<String, byte[]> apks = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile boolean stopped;

    private StandInServer(int port) throws IOException, InterruptedException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(daemon("stand-in-http")));
        http.start();

        int wsPort;
        try (ServerSocket probe = new ServerSocket(0, 1, loopback)) {
            wsPort = probe.getLocalPort();
        }
        sockets = new SocketServer(new InetSocketAddress(loopback, wsPort), state, this);
        Thread selector = daemon("stand-in-sockets").newThread(sockets);
        selector.start();
        sockets.awaitStart();

        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(loopback, port), 50);
        Thread acceptor = daemon("stand-in-accept").newThread(this::acceptLoop);
        acceptor.start();
        ticker.scheduleAtFixedRate(sockets::tick, 500, 500, TimeUnit.MILLISECONDS);
    }

    /** Starts the server on port (0 = a free port). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Points the app at this server through the settings ApiPaths reads; returns this server. */
    public StandInServer pointAppHere() {
        System.setProperty("cloudgame.server", baseUrl());
        System.setProperty("cloudgame.web", baseUrl());
        System.setProperty("cloudgame.push", pushUrl());
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    public String pushUrl() {
        return "ws://127.0.0.1:" + front.getLocalPort();
    }

    public String gatewayUrl() {
        return pushUrl() + "/gateway";
    }

    /** The in-memory state, for runs that want another user or setting. */
    public ServerState state() {
        return state;
    }

    /**
     * Sends a server-initiated push message {op, data} to every signed-in push client; returns how
     * many got it.
     */
    public int push(String op, JsonObject data) {
        return sockets.broadcast(op, data);
    }

    /** Sends a server command ("code arg1 arg2") to the running game over its gateway socket. */
    public int gatewayInput(String cmd) {
        return sockets.sendGateway("input", ServerState.obj("cmd", cmd));
    }

    /** Sends the running game a gateway message {op, data} ("close" {code}, "error" {errcode, errmsg}). */
    public int gatewaySend(String op, JsonObject data) {
        return sockets.sendGateway(op, data);
    }

    /** How many push clients are signed in. */
    public int pushClients() {
        return sockets.pushClients();
    }

    public void stop() {
        stopped = true;
        try {
            front.close();
        } catch (IOException ignored) {
            // Already closed.
        }
        ticker.shutdownNow();
        http.stop(0);
        try {
            sockets.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pipes.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = start(port);
        System.out.println("API:     " + server.baseUrl());
        System.out.println("Web:     " + server.baseUrl());
        System.out.println("Push:    " + server.pushUrl());
        System.out.println("Gateway: " + server.gatewayUrl());
        System.out.println("Run the app with -Dcloudgame.server=" + server.baseUrl());
        try {
            new java.util.concurrent.CountDownLatch(1).await();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    // Front door: one port for HTTP and WebSocket.

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket client = front.accept();
                pipes.execute(() -> route(client));
            } catch (IOException e) {
                if (!stopped) {
                    System.err.println("stand-in accept: " + e);
                }
            }
        }
    }

    private void route(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int matched = 0;
            int b;
            // Reads up to the end of the request head (or 64 KB).
            while (matched < 4 && head.size() < 65536 && (b = in.read()) >= 0) {
                head.write(b);
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            String text = head.toString(StandardCharsets.ISO_8859_1.name()).toLowerCase(Locale.ROOT);
            boolean upgrade = text.contains("\nupgrade: websocket") || text.contains("\nupgrade:websocket");
            int port = upgrade ? sockets.getPort() : http.getAddress().getPort();
            try (Socket back = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
                back.getOutputStream().write(head.toByteArray());
                back.getOutputStream().flush();
                pipes.execute(() -> pump(back, c));
                pump(c, back);
            }
        } catch (IOException e) {
            // The peer went away.
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // Either side closed.
        }
    }

    // HTTP.

    private static final class Req {
        String method;
        String path;
        String version;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        String rawBody = "";
        String token;
        String identifyToken;
        /** First byte asked for by a "Range: bytes=N-" header; 0 when none. */
        long rangeFrom;

        String param(String key) {
            List<String> q = query.get(key);
            if (q != null && !q.isEmpty()) {
                return q.get(0);
            }
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int intParam(String key, int def) {
            try {
                String v = param(key);
                return v == null ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        /** Pace of the body, bytes per second; 0 = at once. */
        int bytesPerSecond;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, int code, String msg) {
            JsonObject o = ServerState.obj("errcode", code, "errmsg", msg, "errmsgcn", msg);
            return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            reply = "/logstore".equals(path) ? logHub(ex) : path.startsWith("/upload/") ? fileStore(ex, path) : answer(read(ex));
        } catch (RuntimeException e) {
            reply = Reply.error(500, 500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
        }
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        long rate = state.speedTestBytesPerSecond;
        try (OutputStream out = ex.getResponseBody()) {
            // A paced reply (the upgrade download; the speed test on a slow link) goes out a tenth of
            // its rate every 100 ms.
            long pace = reply.bytesPerSecond > 0 ? reply.bytesPerSecond : "/speedtest".equals(ex.getRequestURI().getPath()) ? rate : 0;
            if (!head && pace > 0) {
                int step = (int) Math.max(1, pace / 10);
                for (int off = 0; off < reply.body.length; off += step) {
                    out.write(reply.body, off, Math.min(step, reply.body.length - off));
                    out.flush();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            } else if (!head) {
                out.write(reply.body);
            }
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        try (InputStream in = ex.getRequestBody()) {
            r.rawBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (!r.rawBody.isEmpty()) {
            try {
                JsonElement e = JsonParser.parseString(r.rawBody);
                if (e.isJsonObject()) {
                    r.body = e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // Not JSON (e.g. the encrypted pre-start body): kept as raw text only.
            }
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            r.rangeFrom = Long.parseLong(range.substring(6, range.length() - 1));
        }
        r.identifyToken = ex.getRequestHeaders().getFirst("token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            r.token = auth.substring("Bearer ".length()).trim();
        }
        return r;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Reply answer(Req r) {
        String p = r.path;
        if (p.startsWith("/api/v1/") || p.startsWith("/api/v2/")) {
            r.version = p.substring(5, 7);
            String rest = p.substring(8);
            if (rest.endsWith("/")) {
                rest = rest.substring(0, rest.length() - 1);
            }
            String[] seg = rest.split("/");
            for (int i = 0; i < seg.length; i++) {
                seg[i] = decode(seg[i]);
            }
            return api(r, rest, seg);
        }
        if (p.startsWith("/download/")) {
            byte[] apk = apk(r.param("package_name"), r.intParam("version_code", 0));
            if (r.rangeFrom >= apk.length) {
                return r.rangeFrom == 0 ? new Reply(200, "application/vnd.android.package-archive", apk)
                        : Reply.error(416, 416, "range not satisfiable");
            }
            Reply reply = new Reply(r.rangeFrom > 0 ? 206 : 200, "application/vnd.android.package-archive",
                    java.util.Arrays.copyOfRange(apk, (int) r.rangeFrom, apk.length));
            reply.bytesPerSecond = state.downloadBytesPerSecond;
            return reply;
        }
        if (p.startsWith("/plugins/")) {
            byte[] file = state.pluginFiles.get(p.substring("/plugins/".length()));
            return file == null ? Reply.error(404, 404, "no such plugin file")
                    : new Reply(200, "application/vnd.android.package-archive", file);
        }
        if (p.startsWith("/sdk/") || p.startsWith("/foreign/demo/api/")) {
            return partnerApi(r, p);
        }
        if (p.equals("/update/resource")) {
            // The form the plug-in manager posts names the plug-in as "code".
            String code = "";
            for (String pair : r.rawBody.split("&")) {
                if (pair.startsWith("code=")) {
                    code = decode(pair.substring(5));
                }
            }
            JsonObject upgrade = state.pluginUpgrades.get(code);
            return Reply.json(upgrade == null ? ServerState.obj("success", true) : ServerState.obj("success", true, "upgrade", upgrade));
        }
        if (p.startsWith("/sdkhot/")) {
            // Encrypted as the SDK decrypts it, with the tenant key the path names.
            return new Reply(200, "text/plain; charset=utf-8",
                    encryptForTenant(state.pluginVersions.toString(), p.split("/")[2]).getBytes(StandardCharsets.UTF_8));
        }
        if (p.equals("/wl/nodes")) {
            // The partner game host's node list: one node, on this machine, in the media region.
            return Reply.json(ServerState.obj("code", 0, "nodes", ServerState.arr(ServerState.obj("node_id", state.mediaRegion,
                    "ip", "127.0.0.1", "port", 0, "delay", 1))));
        }
        if (p.equals("/speedtest")) {
            return new Reply(200, "application/octet-stream", new byte[1 << 20]);
        }
        if (p.equals("/ping")) {
            return Reply.json(ServerState.obj("time", System.currentTimeMillis()));
        }
        if (p.equals("/standin/push") && "POST".equals(r.method)) {
            // An operator's push: {op, data} goes to every signed-in push client.
            JsonElement data = r.body.get("data");
            int sent = push(r.param("op"), data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
            return Reply.json(ServerState.obj("sent", sent));
        }
        if (p.equals("/standin/gateway") && "POST".equals(r.method)) {
            // An operator's server command ("code arg1 arg2") to the running game.
            return Reply.json(ServerState.obj("sent", gatewayInput(r.param("cmd"))));
        }
        if (p.equals("/standin/state") && "POST".equals(r.method)) {
            // An operator's setting: a plain field of the state (String, int, long, boolean) by name.
            return Reply.json(ServerState.obj(r.param("field"), state.set(r.param("field"), r.param("value"))));
        }
        if (p.equals("/report/client_log") && "POST".equals(r.method)) {
            synchronized (state) {
                state.clientLogs.add(r.body);
                return Reply.json(ServerState.obj("count", state.clientLogs.size()));
            }
        }
        if (p.startsWith("/identify/") || p.startsWith("/identify-test/")) {
            return identify(r, p.substring(p.indexOf('/', 1)));
        }
        if ((p.equals("/report") || p.equals("/metrics")) && "POST".equals(r.method) && r.rawBody.startsWith("[")) {
            // A batch of stats samples for the report or metrics host.
            state.statsBatches.add(r.rawBody);
            return Reply.json(new JsonObject());
        }
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
            return Reply.json(new JsonObject());
        }
        if (p.startsWith("/sdkwhite/")) {
            return Reply.json(state.decoderWhitelist);
        }
        for (String prefix : REPORT_PATHS) {
            if (p.startsWith(prefix)) {
                return Reply.json(new JsonObject());
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stand-in page</title></head>"
                + "<body><p>Stand-in page for " + escape(p) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** AES/CBC/PKCS5 in Base64; key and IV from the MD5 hex of the tenant key and the SDK's salt. */
    static String encryptForTenant(String text, String tenant) {
        try {
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest((tenant + "<aes-key-salt>").getBytes(StandardCharsets.UTF_8));
            String hex = String.format("%032x", new java.math.BigInteger(1, md5));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(hex.substring(16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The file store: POST /upload/{bucket}/{object} with an issued Upload-Token keeps the body and
     * answers its URL; GET of that URL gives the bytes back.
     */
    private Reply fileStore(HttpExchange ex, String path) throws IOException {
        String key = path.substring("/upload/".length());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        synchronized (state) {
            if ("POST".equals(ex.getRequestMethod())) {
                if (!state.uploadTokens.contains(ex.getRequestHeaders().getFirst("Upload-Token"))) {
                    return Reply.error(403, 403, "upload token not issued");
                }
                if (key.split("/").length != 2 || body.length == 0) {
                    return Reply.error(400, 400, "bucket/object and a body expected");
                }
                state.uploads.put(key, body);
                return Reply.json(ServerState.obj("url", baseUrl() + path));
            }
            byte[] file = state.uploads.get(key);
            return file == null ? Reply.error(404, 404, "no such file: " + key)
                    : new Reply(200, key.endsWith(".png") ? "image/png" : "image/jpeg", file);
        }
    }

    /**
     * The analytics log hub: a JSON list of event objects (gzipped when X-Content-Encoding says so)
     * sent under an X-Auth-User and X-Auth-Token; each event needs "event" and "unique_id".
     */
    private Reply logHub(HttpExchange ex) throws IOException {
        String user = ex.getRequestHeaders().getFirst("X-Auth-User");
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        if (user == null || user.isEmpty() || token == null || token.isEmpty()) {
            return Reply.error(401, 401, "missing log hub credentials");
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
            if ("gzip".equals(ex.getRequestHeaders().getFirst("X-Content-Encoding"))) {
                body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
            }
        } catch (java.util.zip.ZipException e) {
            return Reply.error(400, 400, "bad gzip body");
        }
        List<JsonObject> events = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("event") || !o.has("unique_id")) {
                    return Reply.error(400, 400, "event without name or id");
                }
                events.add(o);
            }
        } catch (RuntimeException e) {
            return Reply.error(400, 400, "body is no list of events");
        }
        state.logEvents.addAll(events);
        return Reply.json(ServerState.obj("count", events.size()));
    }

    /** The identity check's server: replies {code, message, result}; code 200 is success. */
    private Reply identify(Req r, String path) {
        synchronized (state) {
            switch (path) {
                case "/channel/strategy":
                    return identifyReply(200, "ok", ServerState.obj("strategy", state.identifyStrategy));
                case "/token/awarded":
                    if (isEmpty(r.param("token")) || isEmpty(r.param("account")) || isEmpty(r.param("gameCode"))) {
                        return identifyReply(400, "token, account and gameCode expected", null);
                    }
                    if (state.identifyAwardCode != 200) {
                        return identifyReply(state.identifyAwardCode, "not awarded", null);
                    }
                    state.identifyToken = UUID.randomUUID().toString();
                    return identifyReply(200, "ok", ServerState.obj("token", state.identifyToken, "expire", 600));
                case "/config/list": {
                    JsonArray configs = new JsonArray();
                    configs.add(ServerState.obj("configName", r.param("configName"), "val", "Stand-in guide for " + r.param("configName")));
                    return identifyReply(200, "ok", configs);
                }
                case "/log":
                    state.identifyLogs.add(r.body);
                    return identifyReply(200, "ok", null);
                default:
                    break;
            }
            if (state.identifyToken == null || !state.identifyToken.equals(r.identifyToken)) {
                return identifyReply(401, "token invalid", null);
            }
            String phone = r.param("phone");
            switch (path) {
                case "/realname/info":
                    return identifyReply(200, "ok", state.identifyRealName == null ? new JsonObject() : state.identifyRealName);
                case "/sms/send":
                case "/sms/verify":
                    if (isEmpty(phone) || state.identifyForbiddenPhones.contains(phone)) {
                        return identifyReply(804, "operation forbidden", null);
                    }
                    if (path.equals("/sms/send")) {
                        state.identifySmsCodes.put(phone, String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode() % 900000)));
                        return identifyReply(200, "ok", null);
                    }
                    return r.param("code") != null && r.param("code").equals(state.identifySmsCodes.get(phone))
                            ? identifyReply(200, "ok", null) : identifyReply(903, "wrong SMS code", null);
                case "/id/verify": {
                    String idNum = r.param("idNum");
                    boolean match = !isEmpty(r.param("name")) && idNum != null && idNum.matches("\\d{17}[\\dXx]|\\d{15}");
                    return identifyReply(200, "ok", ServerState.obj("match", match, "msg", match ? "" : "name and ID number do not match"));
                }
                case "/face/init": {
                    JsonArray flashes = new JsonArray();
                    flashes.add(ServerState.obj("r", 255, "g", 0, "b", 0, "step_time", 300, "time", 0));
                    flashes.add(ServerState.obj("r", 0, "g", 0, "b", 255, "step_time", 300, "time", 300));
                    JsonObject o = ServerState.obj("token", UUID.randomUUID().toString(), "mask", false,
                            "actionValue", ServerState.obj("currentFaceAction", 1, "sendImageTopK", 3, "faceActionMaxTime", 10).toString());
                    o.add("rgbGValue", flashes);
                    return identifyReply(200, "ok", o);
                }
                case "/face/check":
                    return identifyReply(200, "ok", ServerState.obj("checkResult", state.identifyLive && !isEmpty(r.param("videoNosKey"))));
                case "/face/validate":
                    return identifyReply(200, "ok", ServerState.obj("check", true, "valid", state.identifyFaceMatch,
                            "msg", state.identifyFaceMatch ? "" : "face does not match"));
                default:
                    return identifyReply(404, "no such identity path", null);
            }
        }
    }

    private static Reply identifyReply(int code, String message, JsonElement result) {
        JsonObject o = ServerState.obj("code", code, "message", message);
        if (result != null) {
            o.add("result", result);
        }
        return Reply.json(o);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Reply api(Req r, String rest, String[] seg) {
        String first = seg[0];
        synchronized (state) {
            if (!"micro_versions".equals(first) && state.clientVersionCode > 0 && state.clientVersionCode < state.minVersionCode) {
                return Reply.error(400, ERR_CLIENT_TOO_OLD, "client version too old");
            }
        }
        // Public paths.
        switch (first) {
            case "customize-settings":
                return customizeSettings(seg);
            case "group-customize-settings":
                return groupSettings(r);
            case "micro_configs":
                return Reply.json(toObject("v1".equals(r.version) ? state.microConfigsV1 : state.microConfigsV2));
            case "micro_versions":
                return microVersion(r);
            case "micro_announcements":
                return announcements(r);
            case "games":
                return seg.length > 1 ? gameInfo(seg[1]) : Reply.error(404, 404, "no game code");
            case "speed_url": {
                // Bits per second each quality needs, by resolution.
                JsonObject q720 = ServerState.obj("bluray", 20_000_000L, "high", 10_000_000L, "middle", 5_000_000L, "low", 2_000_000L);
                JsonObject q1080 = ServerState.obj("bluray", 30_000_000L, "high", 15_000_000L, "middle", 8_000_000L, "low", 3_000_000L);
                return Reply.json(ServerState.obj("speed_url", baseUrl() + "/speedtest", "quality", q720,
                        "quality1080", q1080, "quality1081", q1080.deepCopy(), "quality_required", "low",
                        "min_bandwidth_limit_switch", false));
            }
            case "media-servers":
                return Reply.json(ServerState.arr(ServerState.obj("region", state.mediaRegion,
                        "region_name", ServerState.REGION_NAME, "ping_url", baseUrl() + "/ping",
                        "udp_ip", ServerState.arr("127.0.0.1"), "udp_port", "0", "network_test_method", "ping",
                        "resolution_type", "1920*1080", "is_1080", true, "no_speed_test", false)));
            case "network-tests":
                synchronized (state) {
                    state.networkTests++;
                }
                return Reply.json(new JsonObject());
            case "game_prestart":
                return Reply.json(ServerState.obj("prestart_id", UUID.randomUUID().toString()));
            case "recharges":
                return recharges(r);
            case "gas_login":
                return gasLogin(r);
            case "micro_questions":
                return microQuestions();
            default:
                break;
        }
        // Paths for the signed-in user.
        if (!state.signIn(r.token)) {
            return Reply.error(401, ERR_NOT_SIGNED_IN, "not signed in");
        }
        switch (first) {
            case "users":
                return users(r, seg);
            case "tickets":
                return ticket(r);
            case "user_values":
                return userValues(r);
            case "game_time_remain":
                synchronized (state) {
                    boolean limit = !state.isVip();
                    return Reply.json(ServerState.obj("is_limit", limit, "limit_time", limit ? state.freeTimeNow() : 0));
                }
            case "user_single_config":
                return userSingleConfig(r);
            case "live-room":
                if (rest.endsWith("/setting")) {
                    return Reply.json(ServerState.obj("yunxin_app_key", "standin-app-key"));
                }
                return Reply.json(new JsonObject());
            case "push_msgs":
                return Reply.json(ServerState.obj("items", new JsonArray(), "total", 0));
            case "auth-token":
                synchronized (state) {
                    return Reply.json(ServerState.obj("token", state.token, "account", state.account, "user_id", state.userId));
                }
            case "micro_user_account":
                return microUserAccount(r, seg);
            case "orders":
                return orders(r, seg);
            case "wl-params":
                return wlParams(r);
            case "wl":
                // The play id stays known while the user plays; after the quit it is gone.
                return Reply.json(ServerState.obj("play_id", seg.length > 2 && state.playing != null ? seg[2] : "", "session_id", r.param("session_id")));
            case "game-multiboxing":
                synchronized (state) {
                    // Multi-boxing is for VIP users (4: may add an account for the VIP time left); others get 3 (pay).
                    boolean vip = state.isVip();
                    long left = vip ? Math.max(0, state.vipExpire - ServerState.now()) : 0;
                    return Reply.json(ServerState.obj("_id", state.userId, "m_pay_username", state.account,
                            "key", "box-" + state.userId, "condition", vip ? 4 : 3, "duration", left));
                }
            case "game-multiboxing-info":
                synchronized (state) {
                    // The user's own box and one for each stored account the app sends (user_keys: user id -> key).
                    JsonObject boxes = ServerState.obj("box-" + state.userId,
                            ServerState.obj("_id", state.userId, "m_pay_username", state.account));
                    if (r.body.has("user_keys") && r.body.get("user_keys").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : r.body.getAsJsonObject("user_keys").entrySet()) {
                            boxes.add(e.getValue().getAsString(), ServerState.obj("_id", e.getKey(), "m_pay_username", "player-" + e.getKey()));
                        }
                    }
                    return Reply.json(boxes);
                }
            case "feedbacks":
                return feedbacks(r);
            case "hang-up":
                // operate_type 2 ends the game's hang-up and tells the last one's length once.
                synchronized (state) {
                    JsonObject reply = ServerState.obj("game_code", r.body.has("game_code") ? r.body.get("game_code").getAsString() : "",
                            "last_hang_up_time", state.lastHangUpSeconds, "is_last_read", state.lastHangUpRead);
                    state.lastHangUpRead = true;
                    return Reply.json(reply);
                }
            case "client_data_transparent_transmission":
                synchronized (state) {
                    state.transmissions.add(r.body.deepCopy());
                }
                return Reply.json(new JsonObject());
            case "upload-token":
                // A fresh token for the user's uploads to the stand-in's own file store (/upload/...);
                // "data" holds it too, for callers that read the reply's data.
                synchronized (state) {
                    String token = "upload-" + state.userId + "-" + UUID.randomUUID();
                    state.uploadTokens.add(token);
                    return Reply.json(ServerState.obj("token", token, "data", token,
                            "bucket", "standin-" + state.userId, "domain", baseUrl(), "nosPublic", false));
                }
            case "gift_packs":
                return giftPacks(r, seg);
            default:
                return Reply.error(404, 404, "no such path: " + r.path);
        }
    }

    /** The game login: the platform SDK's sign-in (sauth_json with its sdkuid) for the user and a token. */
    private Reply gasLogin(Req r) {
        String sdkUid = "";
        try {
            JsonObject sauth = JsonParser.parseString(r.param("sauth_json")).getAsJsonObject();
            sdkUid = sauth.has("sdkuid") ? sauth.get("sdkuid").getAsString() : "";
        } catch (RuntimeException ignored) {
            // No or broken sign-in data: refused below.
        }
        if (sdkUid.isEmpty() || !sdkUid.equals(r.param("sdkuid"))) {
            return Reply.error(400, ERR_NOT_SIGNED_IN, "platform sign-in invalid");
        }
        synchronized (state) {
            String token = state.login(sdkUid);
            return Reply.json(ServerState.obj("user_id", state.userId, "token", token, "encrypt", "",
                    "realname_status", state.realNameStatus));
        }
    }

    private Reply customizeSettings(String[] seg) {
        if (seg.length < 3) {
            return Reply.error(404, 404, "namespace and key expected");
        }
        String ns = seg[1];
        String[] keys = seg[2].split(",");
        JsonObject o = new JsonObject();
        if (keys.length == 1) {
            String v = state.setting(ns, keys[0]);
            o.addProperty("val", v == null ? "" : v);
        } else {
            for (String k : keys) {
                String v = state.setting(ns, k);
                o.addProperty(k, v == null ? "" : v);
            }
        }
        return Reply.json(o);
    }

    private Reply groupSettings(Req r) {
        List<String> groups = new ArrayList<>();
        if (r.query.containsKey("groups")) {
            groups.addAll(r.query.get("groups"));
        }
        JsonElement g = r.body.get("groups");
        if (g != null && g.isJsonArray()) {
            for (JsonElement e : g.getAsJsonArray()) {
                groups.add(e.getAsString());
            }
        }
        JsonObject o = new JsonObject();
        for (String group : groups) {
            o.add(group, toObject(state.namespace(group)));
        }
        return Reply.json(o);
    }

    private Reply microVersion(Req r) {
        int current = r.intParam("version_code", 0);
        synchronized (state) {
            state.clientVersionCode = current;
            int version = Math.max(current, state.latestVersionCode);
            String pkg = r.param("package_name");
            byte[] apk = apk(pkg, version);
            String md5 = md5(apk);
            String url = baseUrl() + "/download/app.apk?package_name=" + pkg + "&version_code=" + version;
            String tips = version > current ? "Version " + version + " is available." : "";
            JsonObject o = ServerState.obj("version", version, "version_code", version,
                    "download_url", url, "downloadUrl", url, "md5", md5, "tips", tips,
                    "package_name", pkg, "packageName", pkg,
                    "force_update", state.forceUpdate || current < state.minVersionCode,
                    "forceUpdate", state.forceUpdate || current < state.minVersionCode, "size", apk.length);
            return Reply.json(o);
        }
    }

    private Reply announcements(Req r) {
        int page = r.intParam("page", 0);
        int perPage = r.intParam("per_page", 20);
        JsonArray items = new JsonArray();
        if (page == 0 && perPage > 0) {
            items.add(ServerState.obj("announcement_id", "a1", "auto_popup_switch", false,
                    "title", "Welcome", "short_title", "Welcome", "content", "Stand-in announcement for game " + r.param("game_id")));
        }
        return Reply.json(ServerState.obj("items", items, "total", 1));
    }

    private Reply gameInfo(String gameCode) {
        JsonObject o = state.gameFields(gameCode);
        o.addProperty("name", o.get("game_name").getAsString());
        o.addProperty("is_free", false);
        o.addProperty("only_coin", false);
        o.add("bluray", ServerState.obj("selectable", state.blurayFree, "supported", true));
        synchronized (state) {
            JsonArray tags = state.gameTags.get(gameCode);
            o.add("tags", tags == null ? new JsonArray() : tags.deepCopy());
        }
        o.add("params", ServerState.obj("game_try_expired_alarm", "300"));
        o.addProperty("shake", state.gameShake);
        o.addProperty("clipboard", state.gameClipboard);
        return Reply.json(o);
    }

    private Reply recharges(Req r) {
        JsonArray list = new JsonArray();
        list.add(ServerState.obj("recharge_id", "vip_30", "name", "30 days", "days", 30, "original_price", 30.0,
                "preferential_price", 25.0, "rank", 1, "recharge_type", r.param("recharge_type"),
                "micro_goods_type", 1, "mobile_vip_type", 1, "need_original_price", true));
        list.add(ServerState.obj("recharge_id", "time_600", "name", "10 hours", "original_price", 10.0,
                "preferential_price", 10.0, "rank", 2, "recharge_type", r.param("recharge_type"),
                "micro_goods_type", 0, "micro_goods_content", 36000.0));
        list.add(ServerState.obj("recharge_id", "time_1800", "name", "30 hours", "original_price", 30.0,
                "preferential_price", 27.0, "rank", 3, "recharge_type", r.param("recharge_type"),
                "micro_goods_type", 0, "micro_goods_content", 108000.0));
        return Reply.json(list);
    }

    private Reply users(Req r, String[] seg) {
        if (seg.length < 2 || !"@me".equals(seg[1])) {
            return Reply.error(404, 404, "no such user");
        }
        if (seg.length == 2) {
            return Reply.json(state.userInfo());
        }
        switch (seg[2]) {
            case "status":
                return Reply.json(state.status());
            case "games-playing":
                if (seg.length == 3) {
                    return Reply.json(state.status());
                }
                // DELETE and PUT quit the game; POST reports the device info of the session.
                if ("DELETE".equals(r.method) || "PUT".equals(r.method)) {
                    state.stopPlaying(seg[3]);
                    return Reply.json(new JsonObject());
                }
                if ("POST".equals(r.method)) {
                    return Reply.json(new JsonObject());
                }
                synchronized (state) {
                    if (state.playing == null || !state.playing.gameCode.equals(seg[3])) {
                        return Reply.error(404, 404, "not playing " + seg[3]);
                    }
                    return Reply.json(state.playingJson());
                }
            case "games":
                return keyMappings(r, seg);
            case "common-settings":
                // The in-game menu's settings: a POST stores the fields sent.
                synchronized (state) {
                    if ("POST".equals(r.method) || "PUT".equals(r.method)) {
                        r.body.entrySet().forEach(e -> state.commonSettings.add(e.getKey(), e.getValue()));
                        r.query.forEach((k, v) -> state.commonSettings.addProperty(k, v.get(0)));
                    }
                    return Reply.json(state.commonSettings.deepCopy());
                }
            case "media-servers":
                // user-control-request: the user takes over the stream's bitrate (auto quality); counted, answered with the quality it starts from.
                synchronized (state) {
                    if (seg.length > 3 && "user-control-request".equals(seg[3])) {
                        state.userControlRequests++;
                        return Reply.json(ServerState.obj("quality", state.gatewayQuality));
                    }
                }
                return Reply.json(new JsonObject());
            default:
                return Reply.error(404, 404, "no such path: " + r.path);
        }
    }

    /** users/@me/games/{code}/key_mappings[/{id}], key_mappings_new, key_mapping_select_upsert. */
    private Reply keyMappings(Req r, String[] seg) {
        if (seg.length < 5) {
            return Reply.error(404, 404, "no such path: " + r.path);
        }
        String game = seg[3];
        synchronized (state) {
            Map<String, JsonObject> mine = state.keyMappings(game);
            switch (seg[4]) {
                case "key_mappings": {
                    if (seg.length == 5) {
                        JsonObject m = r.body.deepCopy();
                        String id = String.valueOf(mine.size() + 1);
                        m.addProperty("id", id);
                        mine.put(id, m);
                        return Reply.json(m);
                    }
                    String id = seg[5];
                    if ("DELETE".equals(r.method)) {
                        mine.remove(id);
                        return Reply.json(new JsonObject());
                    }
                    JsonObject m = r.body.deepCopy();
                    m.addProperty("id", id);
                    mine.put(id, m);
                    return Reply.json(m);
                }
                case "key_mappings_new": {
                    // The game's plans as a list, each marked as the keyboard or gamepad selection.
                    JsonArray plans = new JsonArray();
                    String keyboard = state.selectedKeyMapping.get(game);
                    String gamepad = state.selectedKeyMapping.get(game + "#gamepad");
                    for (JsonObject plan : mine.values()) {
                        JsonObject p = plan.deepCopy();
                        String id = p.get("id").getAsString();
                        p.addProperty("keyboard_selected", id.equals(keyboard));
                        p.addProperty("gamepad_selected", id.equals(gamepad));
                        plans.add(p);
                    }
                    return Reply.json(plans);
                }
                case "key_mapping_select_upsert":
                    state.selectedKeyMapping.put("gamepad".equals(r.param("config")) ? game + "#gamepad" : game,
                            r.param("id") != null ? r.param("id") : r.param("key_mapping_id"));
                    return Reply.json(new JsonObject());
                default:
                    return Reply.error(404, 404, "no such path: " + r.path);
            }
        }
    }

    private Reply ticket(Req r) {
        String gameCode = r.param("game_code");
        if (gameCode == null || gameCode.isEmpty()) {
            return Reply.error(400, 400, "game_code missing");
        }
        String region = ServerState.REGION;
        JsonElement regions = r.body.get("regions");
        if (regions != null && regions.isJsonArray() && regions.getAsJsonArray().size() > 0) {
            region = regions.getAsJsonArray().get(0).getAsString();
        }
        int width = r.intParam("width", 1280);
        int height = r.intParam("height", 720);
        synchronized (state) {
            if (!state.canPlay()) {
                return Reply.error(403, ERR_NO_TIME, "no play time left");
            }
            if (state.playing != null && !state.playing.gameCode.equals(gameCode)) {
                return Reply.error(409, ERR_PLAYING, "playing " + state.playing.gameCode);
            }
            // A ticket the user already holds for this game (e.g. from the queue) is handed out again.
            for (ServerState.Ticket held : state.tickets.values()) {
                if (held.gameCode.equals(gameCode)) {
                    return Reply.json(state.ticketJson(held, gatewayUrl()));
                }
            }
            if (state.playing == null && (state.containersFree() <= 0 || state.queueAhead > 0)) {
                JsonObject o = ServerState.obj("errcode", ERR_NO_CONTAINER, "errmsg", "no free game server",
                        "errmsgcn", "no free game server",
                        "data", ServerState.obj("regions", ServerState.arr(region), "queue_out_regions", ServerState.arr(region),
                                "fastest_region", region, "fastest_region_name", ServerState.REGION_NAME));
                return new Reply(400, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
            }
            ServerState.Ticket t = state.issueTicket(gameCode, region, width, height);
            return Reply.json(state.ticketJson(t, gatewayUrl()));
        }
    }

    private Reply userValues(Req r) {
        String keys = r.param("need_keys");
        JsonObject o = new JsonObject();
        synchronized (state) {
            if (keys != null) {
                for (String k : keys.split(",")) {
                    JsonElement v = state.userValues.get(k);
                    o.add(k, v == null ? new JsonObject() : v.deepCopy());
                }
            }
        }
        return Reply.json(o);
    }

    private Reply userSingleConfig(Req r) {
        JsonObject o = new JsonObject();
        synchronized (state) {
            for (String k : r.query.keySet()) {
                Boolean v = state.userSingleConfig.get(k);
                o.addProperty(k, v != null && v);
            }
        }
        return Reply.json(o);
    }

    private Reply microUserAccount(Req r, String[] seg) {
        String op = seg.length > 1 ? seg[1] : "";
        if ("bind_captcha".equals(op)) {
            String phone = r.param("phone");
            if (phone == null || phone.isEmpty()) {
                return Reply.error(400, 400, "phone missing");
            }
            synchronized (state) {
                state.boundPhone = phone;
            }
            return Reply.json(ServerState.obj("phone", phone, "expire_seconds", 60));
        }
        if ("role_existence".equals(op)) {
            return Reply.json(ServerState.obj("existence", false, "exist", false));
        }
        return Reply.error(404, 404, "no such path: " + r.path);
    }

    private Reply orders(Req r, String[] seg) {
        synchronized (state) {
            if (seg.length == 1) {
                String rechargeId = r.param("recharge_id");
                if (rechargeId == null || rechargeId.isEmpty()) {
                    return Reply.error(400, 400, "recharge_id missing");
                }
                String id = "o" + (state.orders.size() + 1);
                JsonObject o = ServerState.obj("order_id", id, "recharge_id", rechargeId,
                        "pay_method", r.param("pay_method"), "status", "unpaid",
                        "pay_url", baseUrl() + "/pay?order=" + id, "create_time", ServerState.now());
                state.orders.put(id, o);
                return Reply.json(o);
            }
            JsonObject o = state.orders.get(seg[1]);
            return o == null ? Reply.error(404, 404, "no such order") : Reply.json(o);
        }
    }

    /**
     * GET gift_packs[?type=] lists the packs (of that type); GET gift_packs/@auto_acquire hands out
     * the first automatic pack not yet acquired ({} when none); POST gift_packs/{id}/acquire
     * acquires a pack. An acquired pack carries its key code.
     */
    private Reply giftPacks(Req r, String[] seg) {
        synchronized (state) {
            if (seg.length == 1) {
                String type = r.param("type");
                JsonArray list = new JsonArray();
                for (JsonObject pack : state.giftPacks.values()) {
                    if (type == null || type.isEmpty() || type.equals(pack.has("type") ? pack.get("type").getAsString() : "")) {
                        list.add(pack);
                    }
                }
                return Reply.json(ServerState.obj("gift_packs", list));
            }
            if ("@auto_acquire".equals(seg[1])) {
                for (JsonObject pack : state.giftPacks.values()) {
                    if (pack.has("auto_acquire") && pack.get("auto_acquire").getAsBoolean() && !pack.has("key_code")) {
                        pack.addProperty("key_code", "KEY-" + pack.get("gift_pack_id").getAsString());
                        return Reply.json(pack);
                    }
                }
                return Reply.json(new JsonObject());
            }
            JsonObject pack = state.giftPacks.get(seg[1]);
            if (pack == null) {
                return Reply.error(404, 404, "no such gift pack");
            }
            if (seg.length > 2 && "acquire".equals(seg[2]) && !pack.has("key_code")) {
                pack.addProperty("key_code", "KEY-" + seg[1]);
            }
            return Reply.json(pack);
        }
    }

    private Reply wlParams(Req r) {
        synchronized (state) {
            // The runtime's request names no game: it is the one the user plays.
            String game = r.param("game_code") != null ? r.param("game_code") : state.playing != null ? state.playing.gameCode : "";
            return Reply.json(ServerState.obj("wl_host_url", baseUrl(), "wl_tenant_key", "standin-tenant",
                    "wl_client_key", "standin-client", "wl_secret", "", "wl_game_id", game,
                    "wl_user_id", state.userId, "wl_instance_game_id", game,
                    "play_id", UUID.randomUUID().toString(), "sessionId", UUID.randomUUID().toString(),
                    "resolution", "1280x720", "wl_open", "1", "wl_codec_type", "h264",
                    "sdkMsg", ServerState.obj("game_id", game, "node_id", state.mediaRegion).toString(),
                    "bitrate_self_adaption", false));
        }
    }

    /**
     * The partner SDK's REST host ({code, msg, data}, code "200" for success). Its activation is a
     * licence check and always refuses, so the test-API calls, which need the token it would give,
     * are refused too; a slot dispatch places the game it names (gameId or game_id, form or JSON)
     * on the media region.
     */
    private Reply partnerApi(Req r, String p) {
        if (p.equals("/sdk/api/dispatch_slot") || p.equals("/sdk/test/api/play_invite")
                || p.equals("/foreign/demo/api/demo_dispatch_slot")) {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : r.body.size() == 0 ? r.rawBody.split("&") : new String[0]) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            String game = r.param("gameId") != null ? r.param("gameId") : r.param("game_id") != null ? r.param("game_id")
                    : form.getOrDefault("gameId", form.get("game_id"));
            if (game == null) {
                return Reply.json(ServerState.obj("code", "400", "msg", "no game named"));
            }
            return Reply.json(ServerState.obj("code", "200", "msg", "ok", "data",
                    ServerState.obj("sdkMsg", ServerState.obj("game_id", game, "node_id", state.mediaRegion).toString())));
        }
        if (p.equals("/sdk/test/api/activation")) {
            return Reply.json(ServerState.obj("code", "403", "msg", "activation refused"));
        }
        return Reply.json(ServerState.obj("code", "401", "msg", "no valid token"));
    }

    // Helpers.

    private JsonObject toObject(Map<String, String> map) {
        JsonObject o = new JsonObject();
        synchronized (state) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                o.addProperty(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    /**
     * The upgrade package: a zip whose AndroidManifest.xml, in Android's binary XML form, is
     * {@code <manifest package="pkg"/>}; the version code rides in the zip comment so that each
     * version has its own bytes (and MD5).
     */
    private byte[] apk(String pkg, int version) {
        String name = pkg == null ? "" : pkg;
        return apks.computeIfAbsent(name + "@" + version, k -> {
            String[] strings = {"manifest", "package", name};
            ByteArrayOutputStream pool = new ByteArrayOutputStream();
            int[] offsets = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                offsets[i] = pool.size();
                le(pool, strings[i].length(), 2);
                pool.writeBytes(strings[i].getBytes(StandardCharsets.UTF_16LE));
                le(pool, 0, 2);
            }
            while (pool.size() % 4 != 0) {
                pool.write(0);
            }
            int poolSize = 28 + 4 * strings.length + pool.size();
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            le(xml, 0x00080003, 4);
            le(xml, 8 + poolSize + 56 + 24, 4);
            le(xml, 0x001c0001, 4); // string pool, UTF-16
            le(xml, poolSize, 4);
            le(xml, strings.length, 4);
            le(xml, 0, 4);
            le(xml, 0, 4);
            le(xml, 28 + 4 * strings.length, 4);
            le(xml, 0, 4);
            for (int offset : offsets) {
                le(xml, offset, 4);
            }
            xml.writeBytes(pool.toByteArray());
            // <manifest package="..."> with one attribute, then </manifest>.
            int[] start = {0x00100102, 56, 1, -1, -1, 0, 0x00140014, 1, 0, -1, 1, 2, 0x03000008, 2};
            int[] end = {0x00100103, 24, 1, -1, -1, 0};
            for (int v : start) {
                le(xml, v, 4);
            }
            for (int v : end) {
                le(xml, v, 4);
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                out.setComment("version " + version);
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("AndroidManifest.xml");
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write(xml.toByteArray());
                out.closeEntry();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return zip.toByteArray();
        });
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i));
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread t = new Thread(runnable, name);
            t.setDaemon(true);
            return t;
        };
    }

    /** The game's FAQ: the questions in state and their question types, in first-seen order. */
    private Reply microQuestions() {
        synchronized (state) {
            JsonArray types = new JsonArray();
            for (JsonObject q : state.questions) {
                if (q.has("question_type") && !types.contains(q.get("question_type"))) {
                    types.add(q.get("question_type"));
                }
            }
            JsonArray questions = new JsonArray();
            state.questions.forEach(questions::add);
            return Reply.json(ServerState.obj("total", questions.size(), "questions", questions, "types", types));
        }
    }

    /**
     * The user's feedback: GET pages it, newest first, with the count of unread replies; a POST
     * with feedback_id sets that one's reply_status; any other POST files a new one, pending.
     */
    private Reply feedbacks(Req r) {
        synchronized (state) {
            List<JsonObject> all = state.feedbacks;
            if ("GET".equals(r.method)) {
                int page = r.intParam("page", 0);
                int perPage = r.intParam("per_page", 20);
                JsonArray items = new JsonArray();
                int unread = 0;
                for (int i = 0; i < all.size(); i++) {
                    JsonObject f = all.get(all.size() - 1 - i);
                    unread += "replied".equals(f.get("reply_status").getAsString()) ? 1 : 0;
                    if (i >= page * perPage && i < (page + 1) * perPage) {
                        items.add(f);
                    }
                }
                return Reply.json(ServerState.obj("items", items, "total", all.size(), "no_read_num", unread));
            }
            String id = r.param("feedback_id");
            if (id == null) {
                long now = System.currentTimeMillis() / 1000;
                JsonObject feedback = ServerState.obj("feedback_id", "fb-" + (all.size() + 1), "description", r.param("description"),
                        "type", r.param("type"), "reply_status", "pending", "create_time", now, "update_time", now);
                feedback.add("images", r.body.has("images") ? r.body.get("images") : new JsonArray());
                all.add(feedback);
                return Reply.json(new JsonObject());
            }
            for (JsonObject f : all) {
                if (id.equals(f.get("feedback_id").getAsString())) {
                    f.addProperty("reply_status", r.param("reply_status"));
                    return Reply.json(new JsonObject());
                }
            }
            return Reply.error(404, 404, "no such feedback: " + id);
        }
    }
}
