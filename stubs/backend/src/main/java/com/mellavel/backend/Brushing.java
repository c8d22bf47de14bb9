// Stand-in for the app's backend, written for this project from the app's calls (services/*.kt,
// manager/NetManager.kt and the pojo classes that parse the replies). Not the vendor's server.
package com.mellavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import static com.mellavel.backend.Api.Auth.OPTIONAL;
import static com.mellavel.backend.Api.Auth.REQUIRED;
import static com.mellavel.backend.Api.blank;
import static com.mellavel.backend.Api.fail;
import static com.mellavel.backend.Api.obj;
import static com.mellavel.backend.Api.r2;

/** Brushing records: services/BrushInfoService.kt and the statistics screens that read them. */
final class Brushing {
    /** Nominal brush-head life when a record carries no remaining value: 180 two-minute sessions. */
    private static final double HEAD_LIFE_SECONDS = 180 * 120;
    private static final int RECENT = 7;

    private final Store s;

    Brushing(Store s) {
        this.s = s;
    }

    void register(Backend b) {
        b.route("brush/upload", OPTIONAL, this::upload);
        b.route("brush/page", REQUIRED, this::page);
        b.route("brush/statistics/basic", OPTIONAL, this::basic);
        b.route("brush/statistics/average/day", OPTIONAL, r -> average(r, false));
        b.route("brush/statistics/average/month", OPTIONAL, r -> average(r, true));
        b.route("brush/last/lidu", OPTIONAL, this::lidu);
        b.route("brush/cover", REQUIRED, this::cover);
        b.route("head/remaining/list", REQUIRED, this::headRemaining);
    }

    // ---- upload / page -----------------------------------------------------------------------------

    /** POST /brush/upload {sn, data:[...]}: records are keyed by sn and startTime, so a re-upload replaces. */
    private Object upload(Api.Req r) {
        String sn = r.need("sn");
        JsonElement data = r.body.get("data");
        if (data == null || !data.isJsonArray()) throw Api.badParam("data must be an array");
        TreeMap<Long, Store.Record> map = s.records(sn);
        int stored = 0;
        for (JsonElement e : data.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            Store.Record rec = parse(sn, e.getAsJsonObject());
            if (rec == null) continue;
            rec.uploader = r.user == null ? "" : r.user.id;
            Store.Record old = map.get(rec.startTime);
            rec.id = old != null ? old.id : s.nextId();
            map.put(rec.startTime, rec);
            stored++;
        }
        return obj("count", stored);
    }

    private Store.Record parse(String sn, JsonObject o) {
        long start = lng(o, "startTime", 0);
        if (start <= 0) return null;
        Store.Record rec = new Store.Record();
        rec.sn = sn;
        rec.startTime = start;
        rec.brushingTime = Math.max(0, lng(o, "brushingTime", 0));
        rec.headSn = str(o, "toothbrushHeadSn", "");
        rec.headType = str(o, "toothbrushHeadType", "0");
        rec.remaining = dbl(o, "remainingTime");
        rec.coverage = dbl(o, "brushingCoverage");
        rec.intensity = dbl(o, "brushingIntensityAverage");
        rec.swing = dbl(o, "brushingSwingAverage");
        rec.calculus = dbl(o, "brushingCumulativeCalculu");
        rec.temperature = dbl(o, "brushingTemperature");
        rec.coverageArea = str(o, "brushingCoverageArea", "0");
        rec.createTime = lng(o, "createTime", System.currentTimeMillis());
        rec.interval = Math.max(0, lng(o, "createTimeInterval", 0));
        rec.b1 = arrayText(o.get("b1"));
        rec.b2 = arrayText(o.get("b2"));
        return rec;
    }

    /** b1/b2 may come as a JSON array or as its text; kept as text, the way the app reads them. */
    private static String arrayText(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        try {
            JsonElement a = e.isJsonArray() ? e : JsonParser.parseString(e.getAsString());
            return a.isJsonArray() ? a.toString() : null;
        } catch (Exception ex) {
            return null;
        }
    }

    /** pojo/UserBrushInfo.fromJson: the upload's field names, plus recentIntensity and b1/b2. */
    private JsonObject recordJson(Store.Record rec, NavigableMap<Long, Store.Record> all) {
        StringBuilder recent = new StringBuilder();
        List<Store.Record> tail = new ArrayList<>(all.headMap(rec.startTime, true).descendingMap().values());
        for (int i = Math.min(RECENT, tail.size()) - 1; i >= 0; i--) {
            if (recent.length() > 0) recent.append(',');
            recent.append(r2(tail.get(i).intensity));
        }
        JsonObject o = obj("id", rec.id, "sn", rec.sn, "startTime", rec.startTime,
                "brushingTime", rec.brushingTime, "toothbrushHeadSn", rec.headSn,
                "toothbrushHeadType", rec.headType, "remainingTime", rec.remaining,
                "brushingCoverage", rec.coverage, "brushingIntensityAverage", rec.intensity,
                "brushingSwingAverage", rec.swing, "brushingCumulativeCalculu", rec.calculus,
                "brushingTemperature", rec.temperature, "brushingCoverageArea", rec.coverageArea,
                "createTime", rec.createTime, "createTimeInterval", rec.interval,
                "recentIntensity", recent.toString());
        if (rec.b1 != null) o.addProperty("b1", rec.b1);
        if (rec.b2 != null) o.addProperty("b2", rec.b2);
        return o;
    }

    /** POST /brush/page {sn, size, current}: newest first; data {records, total, size, current, pages}. */
    private Object page(Api.Req r) {
        r.user();
        String sn = r.need("sn");
        long size = r.lng("size", 10);
        long current = r.lng("current", 1);
        if (size < 1 || size > 100) throw Api.badParam("size must be between 1 and 100");
        if (current < 1) throw Api.badParam("current starts at 1");
        NavigableMap<Long, Store.Record> all = s.records(sn);
        List<Store.Record> desc = new ArrayList<>(all.descendingMap().values());
        JsonArray records = new JsonArray();
        long from = (current - 1) * size;
        for (long i = from; i < Math.min(desc.size(), from + size); i++) records.add(recordJson(desc.get((int) i), all));
        long total = desc.size();
        return obj("records", records, "total", total, "size", size, "current", current,
                "pages", (total + size - 1) / size);
    }

    // ---- statistics ----------------------------------------------------------------------------------

    private static long dayStart(ZoneId z, long t) {
        return Instant.ofEpochMilli(t).atZone(z).toLocalDate().atStartOfDay(z).toInstant().toEpochMilli();
    }

    private static long plusDays(ZoneId z, long dayStart, int days) {
        return Instant.ofEpochMilli(dayStart).atZone(z).toLocalDate().plusDays(days).atStartOfDay(z).toInstant().toEpochMilli();
    }

    private static long monthStart(ZoneId z, long t) {
        LocalDate d = Instant.ofEpochMilli(t).atZone(z).toLocalDate().withDayOfMonth(1);
        return d.atStartOfDay(z).toInstant().toEpochMilli();
    }

    private static long plusMonths(ZoneId z, long monthStart, int months) {
        return Instant.ofEpochMilli(monthStart).atZone(z).toLocalDate().plusMonths(months).atStartOfDay(z).toInstant().toEpochMilli();
    }

    private static int count(Api.Req r, int max) {
        long c = r.lng("count", 1);
        if (c < 1 || c > max) throw Api.badParam("count must be between 1 and " + max);
        return (int) c;
    }

    /** pojo/SycInfoBasic.kt for one session. */
    private static JsonObject basicJson(Store.Record rec) {
        return obj("startTime", rec.startTime, "createTimeInterval", rec.interval, "brushingTime", rec.brushingTime,
                "brushingCoverage", rec.coverage, "brushingIntensityAverage", rec.intensity,
                "remainingTime", rec.remaining, "brushingCumulativeCalculu", rec.calculus);
    }

    /**
     * POST /brush/statistics/basic {sn, startTime, count}: one array of sessions per day, the day
     * holding startTime first and then the days before it (the app asks for one day and reads [0]).
     */
    private Object basic(Api.Req r) {
        String sn = r.need("sn");
        ZoneId z = s.zoneFor(r.user, sn);
        long day = dayStart(z, r.lng("startTime", System.currentTimeMillis()));
        int n = count(r, 366);
        TreeMap<Long, Store.Record> all = s.records(sn);
        JsonArray out = new JsonArray();
        for (int i = 0; i < n; i++) {
            long from = plusDays(z, day, -i), to = plusDays(z, from, 1);
            JsonArray list = new JsonArray();
            for (Store.Record rec : all.subMap(from, true, to, false).values()) list.add(basicJson(rec));
            out.add(list);
        }
        return out;
    }

    /**
     * POST /brush/statistics/average/day and /average/month {sn, startTime, count}: one entry per
     * day (or month), newest first, the first being the period holding startTime. The screens use
     * entry 0 as the reference slot and match the rest by date, so every period is present, with
     * zeros when nothing was brushed ("including 0 values", BrushEffortsActivity).
     */
    private Object average(Api.Req r, boolean months) {
        String sn = r.need("sn");
        ZoneId z = s.zoneFor(r.user, sn);
        long t = r.lng("startTime", System.currentTimeMillis());
        int n = count(r, months ? 120 : 366);
        TreeMap<Long, Store.Record> all = s.records(sn);
        long first = months ? monthStart(z, t) : dayStart(z, t);
        JsonArray out = new JsonArray();
        for (int i = 0; i < n; i++) {
            long from = months ? plusMonths(z, first, -i) : plusDays(z, first, -i);
            long to = months ? plusMonths(z, from, 1) : plusDays(z, from, 1);
            out.add(averageJson(from, all.subMap(from, true, to, false).values()));
        }
        return out;
    }

    private static JsonObject averageJson(long start, Collection<Store.Record> recs) {
        int n = recs.size();
        double time = 0, cover = 0, force = 0, calc = 0, interval = 0, remaining = 0;
        for (Store.Record rec : recs) {
            time += rec.brushingTime;
            cover += rec.coverage;
            force += rec.intensity;
            calc += rec.calculus;
            interval += rec.interval;
            remaining = rec.remaining; // the latest one in the period (records are in time order)
        }
        double d = Math.max(1, n);
        return obj("startTime", start, "count", n, "brushingTime", Math.round(time / d),
                "brushingCoverage", r2(cover / d), "brushingIntensityAverage", r2(force / d),
                "remainingTime", r2(remaining), "brushingCumulativeCalculu", r2(calc / d),
                "createTimeInterval", Math.round(interval / d));
    }

    /**
     * POST /brush/last/lidu {sn, type, startTime}: the force curve of one session; type -1 the one
     * before startTime, 1 the one after, 0 the latest at or before it. pojo/BrushLiDuResult {startTime, av, b1}.
     */
    private Object lidu(Api.Req r) {
        String sn = r.need("sn");
        long t = r.lng("startTime", System.currentTimeMillis());
        long type = r.lng("type", -1);
        TreeMap<Long, Store.Record> all = s.records(sn);
        Map.Entry<Long, Store.Record> e = type < 0 ? all.lowerEntry(t) : type > 0 ? all.higherEntry(t) : all.floorEntry(t);
        if (e == null) throw fail(Api.NO_DATA, "no more brushing records");
        Store.Record rec = e.getValue();
        String b1 = rec.b1;
        if (b1 == null) {
            JsonArray a = new JsonArray();
            for (int i = 0; i < 16; i++) a.add(r2(rec.intensity));
            b1 = a.toString();
        }
        return obj("startTime", rec.startTime, "av", r2(rec.intensity), "b1", b1);
    }

    /**
     * POST /brush/cover {sn, startDate, endDate}: pojo/result/BrushCoverInfoResult items
     * {startTime, brushingCoverage, b2}, b2 being the text of 12 integer zone coverages.
     */
    private Object cover(Api.Req r) {
        r.user();
        String sn = r.need("sn");
        long from = r.needLong("startDate"), to = r.needLong("endDate");
        if (to < from) throw Api.badParam("endDate is before startDate");
        JsonArray out = new JsonArray();
        for (Store.Record rec : s.records(sn).subMap(from, true, to, true).values()) {
            out.add(obj("startTime", rec.startTime, "brushingCoverage", r2(rec.coverage), "b2", zones(rec)));
        }
        return out;
    }

    private static String zones(Store.Record rec) {
        JsonArray a = new JsonArray();
        if (rec.b2 != null) {
            JsonArray stored = JsonParser.parseString(rec.b2).getAsJsonArray();
            if (stored.size() == 12) {
                for (JsonElement e : stored) {
                    try {
                        a.add(Math.round(e.getAsDouble()));
                    } catch (Exception ex) {
                        a.add(0);
                    }
                }
                return a.toString();
            }
        }
        long v = Math.round(Math.max(0, Math.min(100, rec.coverage)));
        for (int i = 0; i < 12; i++) a.add(v);
        return a.toString();
    }

    /**
     * POST /head/remaining/list {sn}: one entry per brush head (toothbrushHeadSn), the one used
     * last first: {headSn, startTime (first use), remaining[]} where remaining holds the life left
     * (percent) at the end of each month from the first-use month to this month (at most 12), as
     * the HeadRemainLifeFragment chart reads it (last value = now).
     */
    private Object headRemaining(Api.Req r) {
        r.user();
        String sn = r.need("sn");
        ZoneId z = s.zoneFor(r.user, sn);
        Map<String, List<Store.Record>> heads = new LinkedHashMap<>();
        for (Store.Record rec : s.records(sn).values()) heads.computeIfAbsent(rec.headSn, k -> new ArrayList<>()).add(rec);
        List<JsonObject> out = new ArrayList<>();
        List<Long> lastUse = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, List<Store.Record>> h : heads.entrySet()) {
            List<Store.Record> recs = h.getValue();
            double[] life = new double[recs.size()];
            double used = 0;
            for (int i = 0; i < recs.size(); i++) {
                used += recs.get(i).brushingTime;
                double reported = recs.get(i).remaining;
                life[i] = reported > 0 ? Math.min(100, reported) : Math.max(0, 100 - used * 100 / HEAD_LIFE_SECONDS);
            }
            long startMonth = monthStart(z, recs.get(0).startTime);
            long thisMonth = monthStart(z, Math.max(now, recs.get(recs.size() - 1).startTime));
            List<Long> monthEnds = new ArrayList<>();
            for (long m = startMonth; m <= thisMonth; m = plusMonths(z, m, 1)) monthEnds.add(plusMonths(z, m, 1));
            if (monthEnds.size() > 12) monthEnds = monthEnds.subList(monthEnds.size() - 12, monthEnds.size());
            JsonArray remaining = new JsonArray();
            for (long end : monthEnds) {
                double v = 100;
                for (int i = 0; i < recs.size() && recs.get(i).startTime < end; i++) v = life[i];
                remaining.add(r2(v));
            }
            JsonObject o = obj("headSn", h.getKey(), "startTime", recs.get(0).startTime, "remaining", remaining);
            long last = recs.get(recs.size() - 1).startTime;
            int at = 0;
            while (at < lastUse.size() && lastUse.get(at) >= last) at++;
            out.add(at, o);
            lastUse.add(at, last);
        }
        JsonArray a = new JsonArray();
        out.forEach(a::add);
        if (a.size() == 0) return new Api.Reply(a, "no brush head data yet");
        return a;
    }

    // ---- lenient field readers --------------------------------------------------------------------------

    private static long lng(JsonObject o, String k, long def) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return def;
        try {
            return new java.math.BigDecimal(e.getAsString().trim()).longValue();
        } catch (Exception ex) {
            return def;
        }
    }

    private static double dbl(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            double v = Double.parseDouble(e.getAsString().trim());
            return Double.isNaN(v) || Double.isInfinite(v) ? 0 : v;
        } catch (Exception ex) {
            return 0;
        }
    }

    private static String str(JsonObject o, String k, String def) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return blank(v) ? def : v.trim();
    }
}
