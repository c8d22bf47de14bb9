// Stand-in for the app's backend, written for this project from the app's calls (services/*.kt,
// manager/NetManager.kt and the pojo classes that parse the replies). Not the vendor's server.
package com.mellavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static com.mellavel.backend.Api.Auth.NONE;
import static com.mellavel.backend.Api.Auth.REQUIRED;
import static com.mellavel.backend.Api.blank;
import static com.mellavel.backend.Api.fail;
import static com.mellavel.backend.Api.obj;

/**
 * Devices: bound devices (DeviceService), Wi-Fi brush settings, firmware and manuals
 * (SystemService), the tartar / period-health switches (device/yjs, device/dym).
 */
final class Devices {
    private final Store s;

    Devices(Store s) {
        this.s = s;
    }

    void register(Backend b) {
        b.route("user/relation/list", REQUIRED, this::list);
        b.route("user/relation/add", REQUIRED, this::add);
        b.route("user/relation/delete", REQUIRED, this::delete);
        b.route("device/set/age", REQUIRED, this::setAge);
        b.route("device/set/upload", REQUIRED, this::upload);
        b.route("device/set/download", REQUIRED, this::download);
        b.route("device/opt", REQUIRED, this::opt);
        b.route("firmware/check/blue", REQUIRED, r -> check(r, "C"));
        b.route("firmware/check/master", REQUIRED, r -> check(r, null));
        b.route("resource/info", NONE, this::resource);
        b.route("device/yjs/on", REQUIRED, r -> setStatus(r, s.yjsStatus, "2"));
        b.route("device/yjs/off", REQUIRED, r -> setStatus(r, s.yjsStatus, "1"));
        b.route("device/yjs/status", REQUIRED, r -> status(r, s.yjsStatus));
        b.route("device/dym/on", REQUIRED, r -> setStatus(r, s.dymStatus, "2"));
        b.route("device/dym/off", REQUIRED, r -> setStatus(r, s.dymStatus, "1"));
        b.route("device/dym/status", REQUIRED, r -> status(r, s.dymStatus));
    }

    // ---- bound devices ---------------------------------------------------------------------------

    /** pojo/DeviceInfo.kt, read with Gson: {createTime, id, nick, head, snCode, type, userid, mac, year}. */
    JsonObject deviceJson(Store.Relation rel) {
        String head = "";
        if ("share".equals(rel.type)) {
            Store.Relation owner = s.owner(rel.sn);
            Store.User u = owner == null ? null : s.users.get(owner.userId);
            if (u != null) head = u.headPath;
        }
        return obj("createTime", rel.createTime, "id", rel.id, "nick", rel.nick, "head", head,
                "snCode", rel.sn, "type", rel.type, "userid", rel.userId, "mac", rel.mac, "year", rel.year);
    }

    private Object list(Api.Req r) {
        Store.User u = r.user();
        JsonArray a = new JsonArray();
        for (Store.Relation rel : s.relations) if (rel.userId.equals(u.id)) a.add(deviceJson(rel));
        return a;
    }

    /** type "local" binds one's own brush; "share" follows somebody else's (scanned QR code). */
    private Object add(Api.Req r) {
        Store.User u = r.user();
        String sn = r.need("sn");
        String type = r.need("type").toLowerCase(Locale.ROOT);
        if (!type.equals("local") && !type.equals("share")) throw Api.badParam("type must be local or share");
        String nick = r.str("nick", "").trim();
        String mac = r.str("mac", "").trim();
        Long year = r.lng("year");
        Store.Relation mine = s.relation(u.id, sn);
        Store.Relation owner = s.owner(sn);
        if (type.equals("local")) {
            if (owner != null && !owner.userId.equals(u.id)) {
                throw fail(Api.DEVICE_TAKEN, "this device is already bound to another account");
            }
            if (mine != null && "share".equals(mine.type)) s.relations.remove(mine);
        } else {
            if (owner == null) throw fail(Api.NOT_FOUND, "this device has not been bound by its owner");
            if (owner.userId.equals(u.id)) throw fail(Api.EXISTS, "this device is already yours");
        }
        Store.Relation rel = s.relation(u.id, sn);
        if (rel == null) {
            rel = new Store.Relation();
            rel.id = s.nextId();
            rel.userId = u.id;
            rel.sn = sn;
            rel.createTime = System.currentTimeMillis();
            rel.year = "";
            rel.mac = "";
            s.relations.add(rel);
        }
        rel.type = type;
        rel.nick = nick.isEmpty() ? sn : nick;
        if (!mac.isEmpty()) rel.mac = mac;
        if (year != null) rel.year = String.valueOf(year);
        return new JsonObject();
    }

    /** Unbinding the owner's record also ends every share of that device. */
    private Object delete(Api.Req r) {
        Store.User u = r.user();
        String sn = r.need("sn");
        Store.Relation rel = s.relation(u.id, sn);
        if (rel == null) throw fail(Api.NOT_FOUND, "this device is not bound to your account");
        s.relations.remove(rel);
        if ("local".equals(rel.type)) s.relations.removeIf(x -> x.sn.equals(sn) && "share".equals(x.type));
        s.yjsStatus.remove(u.id + "|" + sn);
        s.dymStatus.remove(u.id + "|" + sn);
        return new JsonObject();
    }

    // ---- Wi-Fi brush settings ----------------------------------------------------------------------

    private LinkedHashMap<String, JsonElement> settings(String sn) {
        return s.settings.computeIfAbsent(sn, k -> new LinkedHashMap<>());
    }

    /** POST /device/set/age {sn, age}: the user's birth year (the app sends a year); also the "year" of the caller's binding. */
    private Object setAge(Api.Req r) {
        Store.User u = r.user();
        String sn = r.need("sn");
        long age = r.needLong("age");
        if (age < 1900 || age > 2100) throw Api.badParam("birth year is out of range");
        settings(sn).put("age", new JsonPrimitive(age));
        Store.Relation rel = s.relation(u.id, sn);
        if (rel != null) rel.year = String.valueOf(age);
        return new JsonObject();
    }

    /** POST device/set/upload: sn plus the fields being changed; each one is stored as sent. */
    private Object upload(Api.Req r) {
        r.user();
        String sn = r.need("sn");
        if (r.body.size() < 2) throw Api.badParam("no setting to store");
        LinkedHashMap<String, JsonElement> set = settings(sn);
        if (r.body.has("reset")) set.clear(); // factory reset (ResetFactoryActivity) drops the rest
        for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
            if (e.getKey().equals("sn") || e.getValue() == null || e.getValue().isJsonNull()) continue;
            set.put(e.getKey(), e.getValue().deepCopy());
        }
        JsonElement age = r.body.get("age");
        if (age != null && age.isJsonPrimitive()) {
            Store.Relation rel = s.relation(r.user().id, sn);
            if (rel != null) rel.year = age.getAsString();
        }
        return new JsonObject();
    }

    /** pojo/result/WiFiBrushInfo.kt, read with Gson: the stored fields plus sn. */
    private Object download(Api.Req r) {
        Store.User u = r.user();
        String sn = r.need("sn");
        JsonObject o = obj("sn", sn);
        LinkedHashMap<String, JsonElement> set = s.settings.get(sn);
        if (set != null) for (Map.Entry<String, JsonElement> e : set.entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        if (!o.has("age")) {
            Store.Relation rel = s.relation(u.id, sn);
            if (rel != null && !blank(rel.year)) o.addProperty("age", rel.year);
        }
        return o;
    }

    // ---- firmware ----------------------------------------------------------------------------------

    static String deviceType(String sn) {
        return sn != null && sn.length() > 9 ? String.valueOf(sn.charAt(9)).toUpperCase(Locale.ROOT) : "";
    }

    /**
     * firmware/check/blue (always type "C") and firmware/check/master: {version, url, describe}
     * when the table holds a newer version; an empty object (no version) means up to date.
     */
    private Object check(Api.Req r, String fixedType) {
        r.user();
        r.need("sn");
        String current = r.str("version", "").trim();
        String type = fixedType != null ? fixedType : r.str("type", "").trim().toUpperCase(Locale.ROOT);
        if (type.isEmpty()) type = deviceType(r.str("sn"));
        Store.Firmware fw = s.firmware.get(type);
        if (fw == null || !Api.isNewer(current, fw.version)) return new JsonObject();
        return obj("version", fw.version, "url", r.baseUrl + "/evo/files/" + Files.firmwareKey(fw), "describe", fw.describe);
    }

    /**
     * POST device/opt {sn, version}: asks a Wi-Fi brush to update. The app sends the version the
     * brush runs now (WiFiFirmwareUpdateActivity); the order is kept for the brush to pick up.
     */
    private Object opt(Api.Req r) {
        r.user();
        String sn = r.need("sn");
        String current = r.str("version", "").trim();
        Store.Firmware fw = s.firmware.get(deviceType(sn));
        if (fw == null) throw fail(Api.NOT_FOUND, "no firmware for this device type");
        if (!Api.isNewer(current, fw.version)) throw fail(Api.ALREADY_LATEST, "the firmware is already the latest");
        s.pendingOta.put(sn, fw.version);
        return obj("version", fw.version);
    }

    // ---- manual ----------------------------------------------------------------------------------

    /** POST /resource/info {code: "readme<type>", lang}: pojo/ResourceInfoResult {code, lang, name, url}. */
    private Object resource(Api.Req r) {
        String code = r.need("code");
        if (!code.matches("readme[A-Za-z0-9]*")) throw fail(Api.NOT_FOUND, "no such resource");
        String lang = Files.manualLang(r.str("lang", ""));
        String type = code.substring("readme".length()).toUpperCase(Locale.ROOT);
        String name = lang.startsWith("zh") ? "产品说明书 " + type : "Product manual " + type;
        return obj("code", code, "lang", lang, "name", name,
                "url", r.baseUrl + "/evo/files/" + Files.manualKey(code, lang));
    }

    // ---- tartar / period-health switches ---------------------------------------------------------

    private Object setStatus(Api.Req r, Map<String, String> map, String value) {
        map.put(r.user().id + "|" + r.need("sn"), value);
        return new JsonObject();
    }

    /** pojo/StatusResult.kt: {status}; "2" is open, "1" closed (DataShowStatus). */
    private Object status(Api.Req r, Map<String, String> map) {
        return obj("status", map.getOrDefault(r.user().id + "|" + r.need("sn"), "1"));
    }
}
