// Stand-in for the app's backend, written for this project from the app's calls (services/*.kt,
// manager/NetManager.kt and the pojo classes that parse the replies). Not the vendor's server.
package com.mellavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.mellavel.backend.Api.Auth.REQUIRED;
import static com.mellavel.backend.Api.blank;
import static com.mellavel.backend.Api.fail;
import static com.mellavel.backend.Api.obj;

/** Push messages, their switches, and the message board (SystemService, MsgService). */
final class Messages {
    /** NotifySettingActivity: 7-character binary string, most significant bit first. */
    static final String DEFAULT_RULE = "1111111";
    /** Message type -> switch bit (NotifySettingActivity.changeState); other types always go out. */
    static final Map<String, Integer> TYPE_BITS = Map.of(
            "electric", 0x40, "head", 0x20, "firmware", 0x10, "interval", 0x08,
            "solid", 0x04, "sum", 0x02, "uncomplete", 0x01);
    private static final int MAX_UPLOAD = 20 * 1024 * 1024;

    private final Store s;

    Messages(Store s) {
        this.s = s;
    }

    void register(Backend b) {
        b.route("message/list", REQUIRED, this::list);
        b.route("message/read/one", REQUIRED, this::readOne);
        b.route("message/read/all", REQUIRED, this::readAll);
        b.route("message/notice/get", REQUIRED, r -> obj("rule", rule(r.user().id)));
        b.route("message/notice/set", REQUIRED, this::setRule);
        b.route("social/message/upload", REQUIRED, this::uploadFile);
        b.route("social/message/add", REQUIRED, this::addSocial);
    }

    String rule(String userId) {
        return s.noticeRules.getOrDefault(userId, DEFAULT_RULE);
    }

    /** Creates a message unless the user switched its type off; returns its id or null. */
    String create(String userId, String sn, String type, String title, String content) {
        if (!s.users.containsKey(userId)) throw new IllegalArgumentException("no such user: " + userId);
        String t = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
        Integer bit = TYPE_BITS.get(t);
        if (bit != null && (Integer.parseInt(rule(userId), 2) & bit) == 0) return null;
        Store.Message m = new Store.Message();
        m.id = String.valueOf(s.nextId());
        m.userId = userId;
        m.sn = sn == null ? "" : sn;
        m.type = t;
        m.title = title == null ? "" : title;
        m.content = content == null ? "" : content;
        // Strictly increasing, so the app's "older than" paging never skips or repeats one.
        long now = System.currentTimeMillis();
        for (Store.Message x : s.messages) if (x.userId.equals(userId) && x.createTime >= now) now = x.createTime + 1;
        m.createTime = now;
        s.messages.add(m);
        return m.id;
    }

    /** pojo/PushListResult.PushItem: {id, title, userid, content, sn, createTime, type, reader}. */
    static JsonObject json(Store.Message m) {
        return obj("id", m.id, "title", m.title, "userid", m.userId, "content", m.content, "sn", m.sn,
                "createTime", m.createTime, "type", m.type, "reader", m.read);
    }

    /**
     * POST /message/list {time, count}: newest first, only messages created before time (the
     * screen pages with the oldest createTime it got), at most count. Both are optional (MsgService).
     */
    private Object list(Api.Req r) {
        Store.User u = r.user();
        long before = r.lng("time", 0);
        long count = r.lng("count", 0);
        if (count < 0) throw Api.badParam("count must not be negative");
        List<Store.Message> mine = new ArrayList<>();
        for (Store.Message m : s.messages) {
            if (m.userId.equals(u.id) && (before <= 0 || m.createTime < before)) mine.add(m);
        }
        mine.sort(Comparator.comparingLong((Store.Message m) -> m.createTime).reversed());
        JsonArray a = new JsonArray();
        for (Store.Message m : mine) {
            if (count > 0 && a.size() >= count) break;
            a.add(json(m));
        }
        return a;
    }

    private Object readOne(Api.Req r) {
        Store.User u = r.user();
        String id = r.need("id");
        for (Store.Message m : s.messages) {
            if (m.id.equals(id) && m.userId.equals(u.id)) {
                m.read = true;
                return new JsonObject();
            }
        }
        throw fail(Api.NOT_FOUND, "no such message");
    }

    private Object readAll(Api.Req r) {
        Store.User u = r.user();
        int n = 0;
        for (Store.Message m : s.messages) {
            if (m.userId.equals(u.id) && !m.read) {
                m.read = true;
                n++;
            }
        }
        return obj("count", n);
    }

    private Object setRule(Api.Req r) {
        String rules = r.need("rules");
        if (!rules.matches("[01]{7}")) throw Api.badParam("rules must be 7 binary digits");
        s.noticeRules.put(r.user().id, rules);
        return new JsonObject();
    }

    /** Multipart part "file" (NetManager.upload) -> pojo/result/UploadFileResult {fileId, fileName}. */
    private Object uploadFile(Api.Req r) {
        Store.User u = r.user();
        Api.Part p = r.part("file");
        if (p == null && !r.parts.isEmpty()) p = r.parts.get(0);
        if (p == null || p.data.length == 0) throw Api.badParam("file is required");
        if (p.data.length > MAX_UPLOAD) throw Api.badParam("file is too large");
        String fileId = s.randomHex(12);
        String name = blank(p.filename) ? fileId : p.filename.replaceAll("[\\\\/]", "_");
        String type = p.contentType;
        String[] kind = Files.imageKind(p.data);
        if (kind != null) type = kind[1];
        s.files.put("social/" + fileId, new Store.StoredFile(p.data, type, u.id, name));
        return obj("fileId", fileId, "fileName", name);
    }

    /** POST social/message/add {sn, fileId, fileName, content}: a picture message left for the brush. */
    private Object addSocial(Api.Req r) {
        Store.User u = r.user();
        String sn = r.need("sn");
        String fileId = r.need("fileId");
        Store.StoredFile f = s.files.get("social/" + fileId);
        if (f == null || !u.id.equals(f.owner)) throw fail(Api.NOT_FOUND, "the file was not uploaded");
        Store.SocialMessage m = new Store.SocialMessage();
        m.id = String.valueOf(s.nextId());
        m.sn = sn;
        m.userId = u.id;
        m.fileId = fileId;
        m.fileName = r.str("fileName", f.name);
        m.content = r.str("content", "");
        m.createTime = System.currentTimeMillis();
        s.social.add(m);
        return obj("id", m.id);
    }
}
