// Stand-in for the app's backend, written for this project from the app's calls (services/*.kt,
// manager/NetManager.kt and the pojo classes that parse the replies). Not the vendor's server.
package com.mellavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Request/reply plumbing shared by the endpoint classes. */
final class Api {
    private Api() {}

    // Reply codes. "1" is the only success code the app knows (RespChecker); 101 makes it log out;
    // 2501 opens registration after a third-party login (LoginActivity.loginByType).
    static final String OK = "1";
    static final String TOKEN_INVALID = "101";
    static final String BAD_PARAM = "1001";
    static final String CODE_WRONG = "1002";
    static final String EXISTS = "1003";
    static final String LOGIN_FAILED = "1004";
    static final String DEVICE_TAKEN = "1005";
    static final String NOT_FOUND = "1006";
    static final String FORBIDDEN = "1007";
    static final String OLD_PASSWORD_WRONG = "1008";
    static final String ALREADY_LATEST = "1009";
    static final String NO_DATA = "1010";
    static final String THIRD_NOT_BOUND = "2501";

    /** Whether a route needs the token header. */
    enum Auth { NONE, OPTIONAL, REQUIRED }

    interface Handler {
        /** Returns the reply's data (a JsonElement, a Reply, or null for no data). */
        Object handle(Req r) throws Exception;
    }

    /** A failure reply: {code, success:false, message}. */
    static final class Failure extends RuntimeException {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A success reply with a message other than the default one. */
    static final class Reply {
        final JsonElement data;
        final String message;

        Reply(JsonElement data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    static Failure fail(String code, String message) {
        return new Failure(code, message);
    }

    static Failure badParam(String message) {
        return new Failure(BAD_PARAM, message);
    }

    /** One part of a multipart body. */
    static final class Part {
        String name = "";
        String filename = "";
        String contentType = "application/octet-stream";
        byte[] data = new byte[0];
    }

    /** A parsed API request. */
    static final class Req {
        final String path;
        final Headers headers;
        final String baseUrl;
        final JsonObject body;
        final List<Part> parts;
        final String token;
        Store.User user;

        Req(String path, Headers headers, String baseUrl, JsonObject body, List<Part> parts, String token) {
            this.path = path;
            this.headers = headers;
            this.baseUrl = baseUrl;
            this.body = body == null ? new JsonObject() : body;
            this.parts = parts == null ? Collections.emptyList() : parts;
            this.token = token;
        }

        String lang() {
            String l = headers.getFirst("lang");
            return l == null ? "" : l.trim();
        }

        /** The value as text, or null when absent or JSON null. */
        String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return e.getAsString();
            return e.toString();
        }

        String str(String key, String def) {
            String s = str(key);
            return s == null ? def : s;
        }

        /** Trimmed, non-blank value or a 1001 failure. */
        String need(String key) {
            String s = str(key);
            if (s == null || s.trim().isEmpty()) throw badParam(key + " is required");
            return s.trim();
        }

        Long lng(String key) {
            String s = str(key);
            if (s == null || s.trim().isEmpty()) return null;
            try {
                return new BigDecimal(s.trim()).longValue();
            } catch (NumberFormatException e) {
                throw badParam(key + " must be a number");
            }
        }

        long lng(String key, long def) {
            Long v = lng(key);
            return v == null ? def : v;
        }

        long needLong(String key) {
            Long v = lng(key);
            if (v == null) throw badParam(key + " is required");
            return v;
        }

        Double dbl(String key) {
            String s = str(key);
            if (s == null || s.trim().isEmpty()) return null;
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                throw badParam(key + " must be a number");
            }
        }

        Part part(String name) {
            for (Part p : parts) if (name.equals(p.name)) return p;
            return null;
        }

        Store.User user() {
            if (user == null) throw fail(TOKEN_INVALID, "token is invalid, please log in again");
            return user;
        }
    }

    // ---- small JSON builders -------------------------------------------------------------

    /** {k1: v1, k2: v2, ...}; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String key, Object v) {
        if (v == null) return;
        o.add(key, el(v));
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(o, String.valueOf(e.getKey()), e.getValue());
            return o;
        }
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Rounds to two decimals (statistics replies). */
    static double r2(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return 0;
        return Math.round(v * 100.0) / 100.0;
    }

    /**
     * True when dst is newer than src, compared part by part as numbers over the shared leading
     * parts, the way the app's AppUtils.isNewVersion does (an empty src counts as older).
     */
    static boolean isNewer(String src, String dst) {
        if (blank(dst)) return false;
        if (blank(src)) return true;
        String[] a = src.trim().split("\\."), b = dst.trim().split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int x = num(a[i]), y = num(b[i]);
            if (y > x) return true;
            if (y < x) return false;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
