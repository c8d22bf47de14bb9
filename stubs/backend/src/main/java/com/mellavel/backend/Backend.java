// Stand-in for the app's backend, written for this project from the app's calls (services/*.kt,
// manager/NetManager.kt and the pojo classes that parse the replies). Not the vendor's server.
package com.mellavel.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The REST server the app talks to: POST {@code /evo/api/<path>} with a JSON body (multipart for
 * uploads) and the {@code token} / {@code lang} headers; every reply is
 * {@code {code, success, message, data}} with code "1" on success (NetManager, RespChecker).
 * Files it hands out by URL are served by GET under {@code /evo/files/}, and the period-health page
 * under {@code /dayima/index.html}. In memory, on 127.0.0.1.
 */
public final class Backend {
    static final String API = "/evo/api";
    static final String FILES = "/evo/files/";
    static final String PERIOD_HEALTH = "/dayima/index.html";
    private static final int DEFAULT_PORT = 8099;
    private static final int MAX_BODY = 25 * 1024 * 1024;

    private final Store store = new Store();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Messages messages;
    private final Questions questions;
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean verbose;

    private static final class Route {
        final Api.Auth auth;
        final Api.Handler handler;

        Route(Api.Auth auth, Api.Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private Backend() {
        new Accounts(store).register(this);
        new Devices(store).register(this);
        new Brushing(store).register(this);
        questions = new Questions(store);
        questions.register(this);
        messages = new Messages(store);
        messages.register(this);
        new AppInfo(store).register(this);
    }

    void route(String path, Api.Auth auth, Api.Handler handler) {
        routes.put(path, new Route(auth, handler));
    }

    // ---- life cycle -----------------------------------------------------------------------------

    /** Starts a fresh, empty server on 127.0.0.1; port 0 picks a free port. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        b.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the "domain" the app's region list would carry. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Logs one line per API call on System.out (the main method turns it on). */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    // ---- test-facing inspection ---------------------------------------------------------------------

    /** The last verification code issued for an email address or a mobile number (null if none). */
    public String lastCode(String account) {
        synchronized (store) {
            if (account == null) return null;
            if (account.contains("@")) return store.lastCodes.get(Accounts.emailKey(account));
            String code = store.lastCodes.get(Accounts.mobileKey(account));
            if (code == null) {
                // "+86 13800000000" style: try the number without its area prefix.
                String[] parts = account.trim().split("[\\s-]+", 2);
                if (parts.length == 2) code = store.lastCodes.get(Accounts.mobileKey(parts[1]));
            }
            return code;
        }
    }

    /** The id of the user with this email or mobile number, or null. */
    public String userId(String account) {
        synchronized (store) {
            Store.User u = account != null && account.contains("@") ? store.byEmail(account) : store.byMobile(account);
            return u == null ? null : u.id;
        }
    }

    /** Whether a token is currently valid. */
    public boolean tokenValid(String token) {
        synchronized (store) {
            return store.byToken(token) != null;
        }
    }

    /** Ends every session of a user, as a server does when a token expires. */
    public void expireTokens(String userId) {
        synchronized (store) {
            store.dropTokens(userId);
        }
    }

    /** Number of brushing records stored for a device. */
    public int recordCount(String sn) {
        synchronized (store) {
            Map<Long, Store.Record> m = store.records.get(sn);
            return m == null ? 0 : m.size();
        }
    }

    /** Settings stored for a device by device/set/upload and device/set/age, values as text. */
    public Map<String, String> deviceSettings(String sn) {
        synchronized (store) {
            Map<String, String> out = new LinkedHashMap<>();
            Map<String, JsonElement> m = store.settings.get(sn);
            if (m != null) {
                for (Map.Entry<String, JsonElement> e : m.entrySet()) {
                    JsonElement v = e.getValue();
                    out.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
            return out;
        }
    }

    /**
     * A Wi-Fi brush reporting its state to the server (electric, mv, its current settings...):
     * device/set/download answers these fields with the ones the app stored.
     */
    public void brushReports(String sn, Map<String, Object> fields) {
        synchronized (store) {
            Map<String, JsonElement> m = store.settings.computeIfAbsent(sn, k -> new LinkedHashMap<>());
            for (Map.Entry<String, Object> e : fields.entrySet()) m.put(e.getKey(), new Gson().toJsonTree(e.getValue()));
        }
    }

    /** A user's bound devices: sn -> "local" or "share". */
    public Map<String, String> relations(String userId) {
        synchronized (store) {
            Map<String, String> out = new LinkedHashMap<>();
            for (Store.Relation r : store.relations) if (r.userId.equals(userId)) out.put(r.sn, r.type);
            return out;
        }
    }

    /** A user's messages, newest first, each as {id, title, content, sn, type, createTime, reader}. */
    public List<Map<String, Object>> messages(String userId) {
        synchronized (store) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Message m : store.messages) {
                if (!m.userId.equals(userId)) continue;
                Map<String, Object> x = new LinkedHashMap<>();
                x.put("id", m.id);
                x.put("title", m.title);
                x.put("content", m.content);
                x.put("sn", m.sn);
                x.put("type", m.type);
                x.put("createTime", m.createTime);
                x.put("reader", m.read);
                out.add(0, x);
            }
            return out;
        }
    }

    /**
     * Sends a message to a user, as the server side does. Types electric, head, firmware,
     * uncomplete, interval, solid and sum follow the user's notice switches (message/notice/set);
     * a switched-off type is dropped and null returned. Otherwise returns the message id.
     */
    public String createMessage(String userId, String sn, String type, String title, String content) {
        synchronized (store) {
            return messages.create(userId, sn, type, title, content);
        }
    }

    /** Message-board posts for a device (social/message/add), oldest first. */
    public List<Map<String, Object>> socialMessages(String sn) {
        synchronized (store) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.SocialMessage m : store.social) {
                if (!m.sn.equals(sn)) continue;
                Map<String, Object> x = new LinkedHashMap<>();
                x.put("id", m.id);
                x.put("userId", m.userId);
                x.put("fileId", m.fileId);
                x.put("fileName", m.fileName);
                x.put("content", m.content);
                x.put("createTime", m.createTime);
                Store.StoredFile f = store.files.get("social/" + m.fileId);
                x.put("size", f == null ? 0 : f.data.length);
                out.add(x);
            }
            return out;
        }
    }

    /** The firmware version a device/opt call ordered for a Wi-Fi brush, or null. */
    public String pendingFirmware(String sn) {
        synchronized (store) {
            return store.pendingOta.get(sn);
        }
    }

    /** The tartar degrees /question/degrees would answer (server time zone), oldest month first. */
    public int[] degrees(String sn) {
        synchronized (store) {
            return questions.degrees(sn, ZoneId.systemDefault());
        }
    }

    /** The app version /app/check compares against (default "1.0", the manifest's versionName). */
    public void setAppVersion(String version) {
        synchronized (store) {
            store.appVersion = version;
        }
    }

    /** Replaces the latest firmware for a device type letter (C, D, E, F ...). */
    public void setFirmware(String type, String version, String describe) {
        synchronized (store) {
            String t = type.toUpperCase(Locale.ROOT);
            store.firmware.put(t, new Store.Firmware(t, version, describe == null ? "" : describe));
        }
    }

    // ---- HTTP ---------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.equals(API) || path.startsWith(API + "/")) {
                api(ex, path.substring(API.length()));
            } else if (path.startsWith(FILES)) {
                file(ex, path.substring(FILES.length()));
            } else if (path.equals(PERIOD_HEALTH)) {
                send(ex, 200, "text/html;charset=utf-8", AppInfo.periodHealthPage(ex.getRequestHeaders().getFirst("Accept-Language")));
            } else {
                send(ex, 404, "application/json;charset=utf-8", envelope("404", false, "not found", null));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "application/json;charset=utf-8", envelope("500", false, "server error", null));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private byte[] envelope(String code, boolean success, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", success);
        o.addProperty("message", message == null ? "" : message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private void api(HttpExchange ex, String sub) throws IOException {
        String name = sub.replaceAll("^/+|/+$", "");
        String json = "application/json;charset=utf-8";
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            send(ex, 405, json, envelope("405", false, "use POST", null));
            return;
        }
        Route route = routes.get(name);
        if (route == null) {
            send(ex, 404, json, envelope("404", false, "no such endpoint: " + name, null));
            return;
        }
        byte[] raw = readBody(ex.getRequestBody());
        Headers h = ex.getRequestHeaders();
        String host = h.getFirst("Host");
        String baseUrl = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host.trim());
        String contentType = h.getFirst("Content-Type");
        JsonObject body = new JsonObject();
        List<Api.Part> parts = new ArrayList<>();
        String code;
        String message;
        JsonElement data = null;
        try {
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parts = Multipart.parse(raw, contentType);
                for (Api.Part p : parts) {
                    if (p.filename.isEmpty() && !p.name.isEmpty()) body.addProperty(p.name, new String(p.data, StandardCharsets.UTF_8));
                }
            } else if (raw.length > 0) {
                JsonElement parsed;
                try {
                    parsed = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                } catch (JsonParseException e) {
                    throw Api.badParam("the body is not valid JSON");
                }
                if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
                else if (!parsed.isJsonNull()) throw Api.badParam("the body must be a JSON object");
            }
            String token = h.getFirst("token");
            Api.Req req = new Api.Req(name, h, baseUrl, body, parts, token);
            Object result;
            synchronized (store) {
                req.user = store.byToken(token);
                if (route.auth == Api.Auth.REQUIRED && req.user == null) {
                    throw Api.fail(Api.TOKEN_INVALID, "token is invalid, please log in again");
                }
                result = route.handler.handle(req);
            }
            code = Api.OK;
            message = "success";
            if (result instanceof Api.Reply) {
                data = ((Api.Reply) result).data;
                message = ((Api.Reply) result).message;
            } else if (result != null) {
                data = Api.el(result);
            }
        } catch (Api.Failure f) {
            code = f.code;
            message = f.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            code = "500";
            message = "server error";
        }
        boolean ok = Api.OK.equals(code);
        if (verbose) System.out.println("POST " + API + "/" + name + " -> " + code + (ok ? "" : " " + message));
        send(ex, 200, json, envelope(code, ok, message, ok ? data : null));
    }

    private static byte[] readBody(InputStream in) throws IOException {
        byte[] b = in.readNBytes(MAX_BODY + 1);
        if (b.length > MAX_BODY) throw new IOException("request body too large");
        return b;
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** GET/HEAD /evo/files/<key>, with "Range: bytes=N-" for the download manager's resume. */
    private void file(HttpExchange ex, String key) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        if (!method.equals("GET") && !method.equals("HEAD")) {
            send(ex, 405, "text/plain", "use GET".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        Store.StoredFile f;
        synchronized (store) {
            f = Files.resolve(store, key);
        }
        if (f == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        byte[] data = f.data;
        int status = 200;
        int from = 0, to = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches()) {
                long a = Long.parseLong(m.group(1));
                long b = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
                if (a >= data.length || a > b) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    send(ex, 416, "text/plain", "range not satisfiable".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                from = (int) a;
                to = (int) b;
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
        }
        int len = to - from + 1;
        Headers rh = ex.getResponseHeaders();
        rh.set("Content-Type", f.contentType);
        rh.set("Accept-Ranges", "bytes");
        if (f.name != null) rh.set("Content-Disposition", "attachment; filename=\"" + f.name.replace("\"", "") + "\"");
        if (method.equals("HEAD")) {
            rh.set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, len);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, len);
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- main -------------------------------------------------------------------------------------

    /** Port: the first argument, else the one in the app's assets/code.dat region list, else 8099. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : portFromCodeDat();
        Backend b = start(port);
        b.setVerbose(true);
        System.out.println("stub backend listening on 127.0.0.1:" + b.port() + " (API " + b.baseUrl() + API + "/)");
        System.out.println("port " + b.port());
    }

    private static int portFromCodeDat() {
        Path[] candidates = {
                Paths.get("/work/main/src/main/assets/code.dat"),
                Paths.get("src/main/assets/code.dat"),
                Paths.get("../../src/main/assets/code.dat"),
        };
        for (Path p : candidates) {
            if (!java.nio.file.Files.isRegularFile(p)) continue;
            try {
                JsonElement e = JsonParser.parseString(java.nio.file.Files.readString(p, StandardCharsets.UTF_8));
                JsonArray regions = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
                for (JsonElement r : regions) {
                    if (!r.isJsonObject() || !r.getAsJsonObject().has("domain")) continue;
                    String domain = r.getAsJsonObject().get("domain").getAsString().trim();
                    URI uri = URI.create(domain.matches("(?i)^https?://.*") ? domain : "http://" + domain);
                    if (uri.getPort() > 0) return uri.getPort();
                }
            } catch (Exception ignored) {
                // unreadable region list: fall back to the default port
            }
        }
        return DEFAULT_PORT;
    }
}
