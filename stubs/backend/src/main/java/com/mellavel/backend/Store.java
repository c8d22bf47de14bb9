// Stand-in for the app's backend, written for this project from the app's calls (services/*.kt,
// manager/NetManager.kt and the pojo classes that parse the replies). Not the vendor's server.
package com.mellavel.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Everything the server knows, in memory. All access happens under the Backend's lock. */
final class Store {
    final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private long nextUserId = 10001;

    final Map<String, User> users = new LinkedHashMap<>();          // id -> user
    final Map<String, String> tokens = new HashMap<>();             // token -> user id
    final Map<String, Code> codes = new HashMap<>();                // account key -> pending code
    final Map<String, String> lastCodes = new HashMap<>();          // account key -> last code issued
    final Map<String, PendingThird> pendingThird = new HashMap<>(); // openid -> unbound 3rd-party login
    final List<Third> thirds = new ArrayList<>();
    final List<Relation> relations = new ArrayList<>();
    final Map<String, LinkedHashMap<String, JsonElement>> settings = new HashMap<>(); // sn -> fields
    final Map<String, String> pendingOta = new HashMap<>();         // sn -> firmware version ordered
    final Map<String, TreeMap<Long, Record>> records = new HashMap<>(); // sn -> startTime -> record
    final Map<String, String> yjsStatus = new HashMap<>();          // userId|sn -> "1" closed / "2" open
    final Map<String, String> dymStatus = new HashMap<>();
    final Map<String, List<Feedback>> feedback = new HashMap<>();   // sn -> questionnaire answers
    final Map<String, List<LocalDate>> cleanings = new HashMap<>(); // sn -> recorded tartar removals
    final List<Message> messages = new ArrayList<>();
    final Map<String, String> noticeRules = new HashMap<>();        // userId -> 7-bit switch string
    final Map<String, StoredFile> files = new HashMap<>();          // "head/x.png", "social/<id>"
    final List<SocialMessage> social = new ArrayList<>();
    final Map<String, Firmware> firmware = new LinkedHashMap<>();   // device type letter -> latest
    String appVersion = "1.0";

    Store() {
        // Latest firmware per device type (serial character 9): C is the Bluetooth brush the app
        // always checks with type "C"; D (mini), E and F (O2) are the Wi-Fi models.
        firmware.put("C", new Firmware("C", "1.2.0", "Improves brushing-mode switching.\nLower standby power."));
        firmware.put("D", new Firmware("D", "2.1.0", "<p>Faster Wi-Fi reconnection.</p><p>Weather display fixes.</p>"));
        firmware.put("E", new Firmware("E", "3.0.5", "<p>New pressure warning curve.</p>"));
        firmware.put("F", new Firmware("F", "3.0.5", "<p>New pressure warning curve.</p>"));
    }

    long nextId() {
        return nextId++;
    }

    String newUserId() {
        return String.valueOf(nextUserId++);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- models ----------------------------------------------------------------------------

    static final class User {
        String id;
        String email = "";
        String mobileArea = "";
        String mobileNum = "";
        String password = "";      // the MD5 hex the app sends
        String nick = "";
        String head = "";
        String headPath = "";
        String sex = "";
        String birthday = "";
        String address = "";
        String lang = "";
        String timezone = "";
        long createTime;
    }

    static final class Code {
        String code;
        long expires;
    }

    static final class PendingThird {
        String type, unionid, head, nick, timezone;
    }

    static final class Third {
        long id;
        String userId, type, openid, unionid, nick, head;
        long createTime;
    }

    static final class Relation {
        long id;
        String userId, sn, mac, nick, type, year;
        long createTime;
    }

    /** One brushing session as BrushInfoService.updateInfo uploads it. */
    static final class Record {
        long id;
        String sn;
        long startTime;
        long brushingTime;          // seconds
        String headSn = "";
        String headType = "0";
        double remaining;           // brush-head life left, percent
        double coverage;            // percent
        double intensity;           // average force
        double swing;
        double calculus;
        double temperature;
        String coverageArea = "0";
        long createTime;
        long interval;              // ms since the previous session
        String b1;                  // force samples (JSON array text), when the uploader sent them
        String b2;                  // 12 zone coverages (JSON array text), when sent
        String uploader = "";
    }

    static final class Feedback {
        long time;
        String userId;
        String answer;
        int degree;
    }

    static final class Message {
        String id, userId, sn, type, title, content;
        long createTime;
        boolean read;
    }

    static final class StoredFile {
        final byte[] data;
        final String contentType;
        final String owner;
        final String name;

        StoredFile(byte[] data, String contentType, String owner, String name) {
            this.data = data;
            this.contentType = contentType;
            this.owner = owner;
            this.name = name;
        }
    }

    static final class SocialMessage {
        String id, sn, userId, fileId, fileName, content;
        long createTime;
    }

    static final class Firmware {
        final String type, version, describe;

        Firmware(String type, String version, String describe) {
            this.type = type;
            this.version = version;
            this.describe = describe;
        }
    }

    // ---- look-ups --------------------------------------------------------------------------

    User byToken(String token) {
        if (token == null) return null;
        String id = tokens.get(token.trim());
        return id == null ? null : users.get(id);
    }

    User byEmail(String email) {
        if (Api.blank(email)) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User byMobile(String mobileNum) {
        String m = digits(mobileNum);
        if (m.isEmpty()) return null;
        for (User u : users.values()) if (u.mobileNum.equals(m)) return u;
        return null;
    }

    String issueToken(User u) {
        String t = randomHex(24);
        tokens.put(t, u.id);
        return t;
    }

    void dropTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    Relation relation(String userId, String sn) {
        for (Relation r : relations) if (r.userId.equals(userId) && r.sn.equals(sn)) return r;
        return null;
    }

    Relation owner(String sn) {
        for (Relation r : relations) if (r.sn.equals(sn) && "local".equals(r.type)) return r;
        return null;
    }

    TreeMap<Long, Record> records(String sn) {
        return records.computeIfAbsent(sn, k -> new TreeMap<>());
    }

    /** The zone statistics are cut in: the caller's, else the device owner's, else the server's. */
    ZoneId zoneFor(User caller, String sn) {
        ZoneId z = zone(caller == null ? null : caller.timezone);
        if (z != null) return z;
        Relation owner = sn == null ? null : owner(sn);
        if (owner != null) {
            User u = users.get(owner.userId);
            z = zone(u == null ? null : u.timezone);
            if (z != null) return z;
        }
        return ZoneId.systemDefault();
    }

    static ZoneId zone(String id) {
        if (Api.blank(id)) return null;
        try {
            return ZoneId.of(id.trim());
        } catch (Exception e) {
            return null;
        }
    }

    // ---- JSON shapes the app parses ----------------------------------------------------------

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);

    String formatTime(long ms, User u) {
        ZoneId z = zone(u == null ? null : u.timezone);
        return DATE_TIME.format(Instant.ofEpochMilli(ms).atZone(z == null ? ZoneId.systemDefault() : z));
    }

    /** pojo/LoginResult.kt: every field is read as a string. */
    JsonObject userJson(User u, String token) {
        return Api.obj(
                "id", u.id,
                "email", u.email,
                "mobileArea", u.mobileArea,
                "mobileNum", u.mobileNum,
                "nick", u.nick,
                "head", u.head,
                "headPath", u.headPath,
                "sex", u.sex,
                "birthday", u.birthday,
                "address", u.address,
                "addressArea", "",
                "addressCity", "",
                "addressProvince", "",
                "city", "",
                "country", "",
                "lat", "",
                "lon", "",
                "lang", u.lang,
                "timezone", u.timezone,
                "createTime", formatTime(u.createTime, u),
                "token", token == null ? "" : token);
    }

    /** Removes a user and everything that hangs off it (POST /user/cancel). */
    void deleteUser(User u) {
        users.remove(u.id);
        dropTokens(u.id);
        thirds.removeIf(t -> t.userId.equals(u.id));
        List<String> owned = new ArrayList<>();
        for (Relation r : relations) if (r.userId.equals(u.id) && "local".equals(r.type)) owned.add(r.sn);
        relations.removeIf(r -> r.userId.equals(u.id) || ("share".equals(r.type) && owned.contains(r.sn)));
        messages.removeIf(m -> m.userId.equals(u.id));
        noticeRules.remove(u.id);
        yjsStatus.keySet().removeIf(k -> k.startsWith(u.id + "|"));
        dymStatus.keySet().removeIf(k -> k.startsWith(u.id + "|"));
        files.entrySet().removeIf(e -> u.id.equals(e.getValue().owner));
    }

    static String digits(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) if (c >= '0' && c <= '9') sb.append(c);
        return sb.toString();
    }
}
