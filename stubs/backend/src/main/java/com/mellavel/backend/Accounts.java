// Stand-in for the app's backend, written for this project from the app's calls (services/*.kt,
// manager/NetManager.kt and the pojo classes that parse the replies). Not the vendor's server.
package com.mellavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.util.Base64;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import static com.mellavel.backend.Api.Auth.NONE;
import static com.mellavel.backend.Api.Auth.OPTIONAL;
import static com.mellavel.backend.Api.Auth.REQUIRED;
import static com.mellavel.backend.Api.blank;
import static com.mellavel.backend.Api.fail;
import static com.mellavel.backend.Api.obj;

/** Accounts: services/UserService.kt (sign-up, login, profile, third-party, sharing). */
final class Accounts {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final long CODE_TTL_MS = 10 * 60 * 1000L;
    private static final String[] THIRD_TYPES = {"weixin", "google", "facebook"};

    private final Store s;

    Accounts(Store s) {
        this.s = s;
    }

    void register(Backend b) {
        b.route("user/email/code", NONE, this::emailCode);
        b.route("user/mobile/code", NONE, this::mobileCode);
        b.route("user/email/sign", NONE, this::emailSign);
        b.route("user/mobile/sign", NONE, this::mobileSign);
        b.route("user/email/password", NONE, this::emailReset);
        b.route("user/mobile/password", NONE, this::mobileReset);
        b.route("user/login", NONE, this::login);
        b.route("third/android/login", NONE, this::thirdLogin);
        b.route("third/bind", REQUIRED, this::thirdBind);
        b.route("third/list", REQUIRED, this::thirdList);
        b.route("third/unbind", REQUIRED, this::thirdUnbind);
        b.route("user/info", REQUIRED, r -> s.userJson(r.user(), r.token));
        b.route("user/update", REQUIRED, this::update);
        b.route("user/info/update", REQUIRED, this::updateOne);
        b.route("user/head", REQUIRED, this::head);
        b.route("user/password", REQUIRED, this::password);
        b.route("user/email/change", REQUIRED, this::emailChange);
        b.route("user/mobile/change", REQUIRED, this::mobileChange);
        b.route("user/lang", REQUIRED, this::lang);
        b.route("user/timezone", OPTIONAL, this::timezone);
        b.route("user/cancel", REQUIRED, this::cancel);
        b.route("user/follow/list", NONE, this::followList);
        b.route("user/follow/delete", REQUIRED, this::followDelete);
    }

    // ---- verification codes -------------------------------------------------------------------

    static String emailKey(String email) {
        return "e:" + email.trim().toLowerCase(Locale.ROOT);
    }

    static String mobileKey(String mobileNum) {
        return "m:" + Store.digits(mobileNum);
    }

    private void issueCode(String key, String shown) {
        String code = String.format("%06d", s.random.nextInt(1_000_000));
        Store.Code c = new Store.Code();
        c.code = code;
        c.expires = System.currentTimeMillis() + CODE_TTL_MS;
        s.codes.put(key, c);
        s.lastCodes.put(key, code);
        // Codes are only printed to the console and kept in lastCodes; no email or text message is
        // sent, whereas the real service delivers the code to the address or number the user gave.
        System.out.println("code for " + shown + ": " + code);
    }

    /** Checks and consumes a code; every flow that sends one calls this. */
    private void checkCode(String key, String code) {
        Store.Code c = s.codes.get(key);
        if (c == null || blank(code) || c.expires < System.currentTimeMillis() || !c.code.equals(code.trim())) {
            throw fail(Api.CODE_WRONG, "verification code is wrong or expired");
        }
        s.codes.remove(key);
    }

    private static String email(Api.Req r, String key) {
        String e = r.need(key);
        if (!EMAIL.matcher(e).matches()) throw Api.badParam("email address is not valid");
        return e;
    }

    private static String mobile(Api.Req r, String key) {
        String m = Store.digits(r.need(key));
        if (m.length() < 5 || m.length() > 15) throw Api.badParam("mobile number is not valid");
        return m;
    }

    private static String area(String a) {
        return Store.digits(a);
    }

    private Object emailCode(Api.Req r) {
        String e = email(r, "email");
        issueCode(emailKey(e), e);
        return new JsonObject();
    }

    private Object mobileCode(Api.Req r) {
        String m = mobile(r, "mobileNum");
        String a = area(r.str("mobileArea"));
        issueCode(mobileKey(m), a.isEmpty() ? m : "+" + a + " " + m);
        return new JsonObject();
    }

    // ---- sign-up, login, reset -------------------------------------------------------------------

    private Object emailSign(Api.Req r) {
        String e = email(r, "email");
        String pwd = r.need("password");
        if (s.byEmail(e) != null) throw fail(Api.EXISTS, "this email is already registered");
        checkCode(emailKey(e), r.str("code"));
        Store.User u = newUser(r);
        u.email = e;
        u.password = pwd;
        u.nick = e.substring(0, e.indexOf('@'));
        bindPendingThird(u, r.str("openid"));
        return new JsonObject();
    }

    private Object mobileSign(Api.Req r) {
        String m = mobile(r, "mobileNum");
        String pwd = r.need("password");
        if (s.byMobile(m) != null) throw fail(Api.EXISTS, "this mobile number is already registered");
        checkCode(mobileKey(m), r.str("code"));
        Store.User u = newUser(r);
        u.mobileNum = m;
        u.mobileArea = area(r.str("mobileArea"));
        u.password = pwd;
        u.nick = "user" + m.substring(Math.max(0, m.length() - 4));
        bindPendingThird(u, r.str("openid"));
        return new JsonObject();
    }

    private Store.User newUser(Api.Req r) {
        Store.User u = new Store.User();
        u.id = s.newUserId();
        u.createTime = System.currentTimeMillis();
        u.lang = r.lang();
        ZoneId z = Store.zone(r.str("timezone"));
        u.timezone = z == null ? "" : z.getId();
        s.users.put(u.id, u);
        return u;
    }

    /** A registration opened by a 2501 reply carries the openid; bind the waiting login to it. */
    private void bindPendingThird(Store.User u, String openid) {
        if (blank(openid)) return;
        Store.PendingThird p = s.pendingThird.remove(openid.trim());
        if (p == null) return;
        addThird(u, p.type, openid.trim(), p.unionid, p.nick, p.head);
        if (!blank(p.nick)) u.nick = p.nick;
        if (!blank(p.head) && p.head.startsWith("http")) {
            u.head = p.head;
            u.headPath = p.head;
        }
    }

    private Object login(Api.Req r) {
        String type = r.str("loginType", "");
        String email = r.str("email", "");
        String mobile = r.str("mobileNum", "");
        Store.User u;
        if ("2".equals(type) || ("".equals(type) && !blank(email))) {
            if (blank(email)) throw Api.badParam("email is required");
            u = s.byEmail(email);
        } else {
            if (blank(mobile)) throw Api.badParam("mobileNum is required");
            u = s.byMobile(mobile);
        }
        String pwd = r.need("password");
        if (u == null || !u.password.equalsIgnoreCase(pwd)) {
            throw fail(Api.LOGIN_FAILED, "account or password is incorrect");
        }
        if (!blank(r.lang())) u.lang = r.lang();
        return s.userJson(u, s.issueToken(u));
    }

    private Object emailReset(Api.Req r) {
        String e = email(r, "email");
        String pwd = r.need("password");
        Store.User u = s.byEmail(e);
        if (u == null) throw fail(Api.NOT_FOUND, "this email is not registered");
        checkCode(emailKey(e), r.str("code"));
        u.password = pwd;
        s.dropTokens(u.id);
        return new JsonObject();
    }

    private Object mobileReset(Api.Req r) {
        String m = mobile(r, "mobileNum");
        String pwd = r.need("password");
        Store.User u = s.byMobile(m);
        if (u == null) throw fail(Api.NOT_FOUND, "this mobile number is not registered");
        checkCode(mobileKey(m), r.str("code"));
        u.password = pwd;
        s.dropTokens(u.id);
        return new JsonObject();
    }

    // ---- third-party accounts ----------------------------------------------------------------------

    private static String thirdType(Api.Req r) {
        String t = r.need("type").toLowerCase(Locale.ROOT);
        for (String k : THIRD_TYPES) if (k.equals(t)) return t;
        throw Api.badParam("type must be weixin, google or facebook");
    }

    private Store.Third findThird(String type, String openid, String unionid) {
        for (Store.Third t : s.thirds) {
            if (!t.type.equals(type)) continue;
            if (t.openid.equals(openid)) return t;
            if (!blank(unionid) && unionid.equals(t.unionid)) return t;
        }
        return null;
    }

    private Store.Third addThird(Store.User u, String type, String openid, String unionid, String nick, String head) {
        s.thirds.removeIf(t -> t.userId.equals(u.id) && t.type.equals(type));
        Store.Third t = new Store.Third();
        t.id = s.nextId();
        t.userId = u.id;
        t.type = type;
        t.openid = openid;
        t.unionid = unionid == null ? "" : unionid;
        t.nick = nick == null ? "" : nick;
        t.head = head == null ? "" : head;
        t.createTime = System.currentTimeMillis();
        s.thirds.add(t);
        return t;
    }

    private Object thirdLogin(Api.Req r) {
        String openid = r.need("openid");
        String type = thirdType(r);
        String unionid = r.str("unionid", "");
        Store.Third t = findThird(type, openid, unionid);
        Store.User u = t == null ? null : s.users.get(t.userId);
        if (u == null) {
            Store.PendingThird p = new Store.PendingThird();
            p.type = type;
            p.unionid = unionid;
            p.head = r.str("head", "");
            p.nick = r.str("nick", "");
            p.timezone = r.str("timezone", "");
            s.pendingThird.put(openid, p);
            throw fail(Api.THIRD_NOT_BOUND, "this " + type + " account is not registered yet");
        }
        if (!blank(r.str("nick"))) t.nick = r.str("nick");
        if (!blank(r.str("head"))) t.head = r.str("head");
        if (!blank(r.lang())) u.lang = r.lang();
        return s.userJson(u, s.issueToken(u));
    }

    private Object thirdBind(Api.Req r) {
        Store.User u = r.user();
        String openid = r.need("openid");
        String type = thirdType(r);
        Store.Third t = findThird(type, openid, null);
        if (t != null && !t.userId.equals(u.id)) throw fail(Api.EXISTS, "this account is bound to another user");
        addThird(u, type, openid, t == null ? "" : t.unionid, r.str("nick", ""), r.str("head", ""));
        return new JsonObject();
    }

    /** pojo/BindAccResult.kt: an array of {createTime, id, nick, thirdid, thirdhead, type, userid}. */
    private Object thirdList(Api.Req r) {
        Store.User u = r.user();
        JsonArray a = new JsonArray();
        for (Store.Third t : s.thirds) {
            if (!t.userId.equals(u.id)) continue;
            a.add(obj("createTime", s.formatTime(t.createTime, u), "id", t.id, "nick", t.nick,
                    "thirdid", t.openid, "thirdhead", t.head, "type", t.type, "userid", t.userId));
        }
        return a;
    }

    private Object thirdUnbind(Api.Req r) {
        Store.User u = r.user();
        String type = thirdType(r);
        if (!s.thirds.removeIf(t -> t.userId.equals(u.id) && t.type.equals(type))) {
            throw fail(Api.NOT_FOUND, "no " + type + " account is bound");
        }
        return new JsonObject();
    }

    // ---- profile ---------------------------------------------------------------------------------

    private static final String[] PROFILE_FIELDS = {"head", "nick", "address", "birthday", "sex"};

    private void setField(Store.User u, String key, String value, String baseUrl) {
        String v = value == null ? "" : value.trim();
        switch (key) {
            case "nick":
                if (v.isEmpty()) throw Api.badParam("nick must not be empty");
                u.nick = v;
                break;
            case "address":
                u.address = v;
                break;
            case "birthday":
                u.birthday = v;
                break;
            case "sex":
                u.sex = v;
                break;
            case "head":
                if (v.isEmpty() || v.startsWith("http://") || v.startsWith("https://")) {
                    u.head = v;
                    u.headPath = v;
                } else if (!v.equals(u.head)) {
                    storeHead(u, v, baseUrl);
                }
                break;
            default:
                throw Api.badParam("unsupported field: " + key);
        }
    }

    /** POST /user/update: the five profile fields at once; absent ones are left as they are. */
    private Object update(Api.Req r) {
        Store.User u = r.user();
        for (String k : PROFILE_FIELDS) if (r.body.has(k) && r.str(k) != null) setField(u, k, r.str(k), r.baseUrl);
        return new JsonObject();
    }

    /** POST /user/info/update: one of the five fields (UserService.updateUserInfo). */
    private Object updateOne(Api.Req r) {
        Store.User u = r.user();
        if (r.body.size() == 0) throw Api.badParam("no field to update");
        for (String k : r.body.keySet()) setField(u, k, r.str(k), r.baseUrl);
        return new JsonObject();
    }

    /** POST /user/head: head is a Base64 image (AccInfoActivity); answers {head, headPath}. */
    private Object head(Api.Req r) {
        Store.User u = r.user();
        storeHead(u, r.need("head"), r.baseUrl);
        return obj("head", u.head, "headPath", u.headPath);
    }

    private void storeHead(Store.User u, String base64, String baseUrl) {
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw Api.badParam("head is not Base64");
        }
        String[] kind = Files.imageKind(img);
        if (kind == null) throw Api.badParam("head is not an image");
        String key = "head/" + u.id + "-" + s.randomHex(4) + "." + kind[0];
        // Only the current head is kept.
        s.files.entrySet().removeIf(e -> e.getKey().startsWith("head/" + u.id + "-"));
        s.files.put(key, new Store.StoredFile(img, kind[1], u.id, key.substring(5)));
        u.head = "/evo/files/" + key;
        u.headPath = baseUrl + "/evo/files/" + key;
    }

    private Object password(Api.Req r) {
        Store.User u = r.user();
        String oldPwd = r.need("oldPassword");
        String newPwd = r.need("newPassword");
        if (!u.password.equalsIgnoreCase(oldPwd)) throw fail(Api.OLD_PASSWORD_WRONG, "the old password is incorrect");
        u.password = newPwd;
        return new JsonObject();
    }

    /** Adds or changes the email; the code was sent to the new address. */
    private Object emailChange(Api.Req r) {
        Store.User u = r.user();
        String newEmail = email(r, "newEmail");
        String oldEmail = r.str("oldEmail", "").trim();
        if (!u.email.isEmpty() && !u.email.equalsIgnoreCase(oldEmail)) {
            throw fail(Api.FORBIDDEN, "the current email does not match");
        }
        Store.User other = s.byEmail(newEmail);
        if (other != null && other != u) throw fail(Api.EXISTS, "this email is already registered");
        checkCode(emailKey(newEmail), r.str("code"));
        u.email = newEmail;
        return new JsonObject();
    }

    /**
     * Adds or changes the mobile number. AccSafeSetMobileChActivity sends the code to the current
     * number; AccSafeAddMobileActivity, for an account without one, to the new number.
     */
    private Object mobileChange(Api.Req r) {
        Store.User u = r.user();
        String newMobile = mobile(r, "newMobile");
        String oldMobile = Store.digits(r.str("oldMobile"));
        if (!u.mobileNum.isEmpty() && !u.mobileNum.equals(oldMobile)) {
            throw fail(Api.FORBIDDEN, "the current mobile number does not match");
        }
        Store.User other = s.byMobile(newMobile);
        if (other != null && other != u) throw fail(Api.EXISTS, "this mobile number is already registered");
        checkCode(mobileKey(u.mobileNum.isEmpty() ? newMobile : u.mobileNum), r.str("code"));
        u.mobileNum = newMobile;
        String a = area(r.str("mobileArea"));
        if (!a.isEmpty()) u.mobileArea = a;
        return new JsonObject();
    }

    private Object lang(Api.Req r) {
        r.user().lang = r.need("lang");
        return new JsonObject();
    }

    /**
     * Sent without a token header by the service (NetManager still adds the stored one), also
     * right after sign-up before any login, so a missing token is not an error here.
     */
    private Object timezone(Api.Req r) {
        ZoneId z = Store.zone(r.need("timezone"));
        if (z == null) throw Api.badParam("unknown timezone");
        if (r.user != null) r.user.timezone = z.getId();
        return new JsonObject();
    }

    private Object cancel(Api.Req r) {
        s.deleteUser(r.user());
        return new JsonObject();
    }

    // ---- sharing ---------------------------------------------------------------------------------

    /** pojo/ShareSnResp.kt: [{snCode, nick, head, userid}] of the users the device is shared with. */
    private Object followList(Api.Req r) {
        String sn = r.need("sn");
        JsonArray a = new JsonArray();
        for (Store.Relation rel : s.relations) {
            if (!rel.sn.equals(sn) || !"share".equals(rel.type)) continue;
            Store.User u = s.users.get(rel.userId);
            if (u == null) continue;
            a.add(obj("snCode", sn, "nick", u.nick, "head", u.headPath, "userid", u.id));
        }
        return a;
    }

    /** The owner removes a sharer (or a sharer removes themself). */
    private Object followDelete(Api.Req r) {
        Store.User me = r.user();
        String sn = r.need("sn");
        String userid = r.need("userid");
        Store.Relation owner = s.owner(sn);
        boolean allowed = userid.equals(me.id) || (owner != null && owner.userId.equals(me.id));
        if (!allowed) throw fail(Api.FORBIDDEN, "only the device owner can remove a share");
        for (Iterator<Store.Relation> it = s.relations.iterator(); it.hasNext(); ) {
            Store.Relation rel = it.next();
            if (rel.sn.equals(sn) && rel.userId.equals(userid) && "share".equals(rel.type)) {
                it.remove();
                return new JsonObject();
            }
        }
        throw fail(Api.NOT_FOUND, "this user does not share the device");
    }
}
