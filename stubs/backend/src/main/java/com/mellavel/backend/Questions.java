// Stand-in for the app's backend, written for this project from the app's calls (services/*.kt,
// manager/NetManager.kt and the pojo classes that parse the replies). Not the vendor's server.
package com.mellavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import static com.mellavel.backend.Api.Auth.NONE;
import static com.mellavel.backend.Api.Auth.OPTIONAL;
import static com.mellavel.backend.Api.Auth.REQUIRED;
import static com.mellavel.backend.Api.obj;

/**
 * Tartar (dental calculus) questionnaire: services/AnsService.kt. Answers are one "1"/"0" per
 * question in list order (QuestionPresenter.submit); the degree runs from 0 to 3 (BrushYjsActivity).
 */
final class Questions {
    /** Months in a /question/degrees reply; the screen shows the last four, the last being now. */
    static final int DEGREE_MONTHS = 12;

    /** id, type (1 habit, weight 1; 2 symptom, weight 2), English, Chinese. */
    private static final Object[][] QUESTIONS = {
            {1, 1, "Do you drink coffee, tea or red wine every day?", "您每天喝咖啡、茶或红酒吗？"},
            {2, 1, "Do you smoke?", "您吸烟吗？"},
            {3, 1, "Do you brush your teeth less than twice a day?", "您每天刷牙少于两次吗？"},
            {4, 1, "Do you rarely use dental floss?", "您很少使用牙线吗？"},
            {5, 2, "Do your gums bleed when you brush?", "刷牙时牙龈会出血吗？"},
            {6, 2, "Can you see yellow or brown deposits along the gum line?", "牙龈边缘能看到黄色或褐色的沉积物吗？"},
            {7, 2, "Do you have persistent bad breath?", "您有持续的口臭吗？"},
            {8, 2, "Has it been over a year since your last professional cleaning?", "距上次洗牙超过一年了吗？"},
    };

    private final Store s;

    Questions(Store s) {
        this.s = s;
    }

    void register(Backend b) {
        b.route("question/list", NONE, r -> list());
        b.route("question/search", OPTIONAL, this::search);
        b.route("question/feedback", REQUIRED, this::feedback);
        b.route("question/degrees", REQUIRED, this::degrees);
        b.route("question/record", REQUIRED, this::record);
    }

    /** pojo/QuestionResp.Question: {descriptionEN, descriptionZH, id, seq, type}. */
    private static Object list() {
        JsonArray a = new JsonArray();
        for (int i = 0; i < QUESTIONS.length; i++) {
            Object[] q = QUESTIONS[i];
            a.add(obj("id", q[0], "seq", i + 1, "type", q[1], "descriptionEN", q[2], "descriptionZH", q[3]));
        }
        return a;
    }

    private Store.Feedback latest(String sn) {
        List<Store.Feedback> l = s.feedback.get(sn);
        return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** pojo/Answer: {answer}, the last answers given for the device ("" before any). */
    private Object search(Api.Req r) {
        Store.Feedback f = latest(r.need("sn"));
        return obj("answer", f == null ? "" : f.answer);
    }

    /** Weighted share of "yes" answers, scaled to 0..3. */
    static int degreeOf(String[] answers) {
        double yes = 0, total = 0;
        for (int i = 0; i < QUESTIONS.length; i++) {
            int w = (Integer) QUESTIONS[i][1];
            total += w;
            if ("1".equals(answers[i])) yes += w;
        }
        return (int) Math.round(3 * yes / total);
    }

    private Object feedback(Api.Req r) {
        Store.User u = r.user();
        String sn = r.need("sn");
        String[] answers = r.need("answer").split(",");
        if (answers.length != QUESTIONS.length) {
            throw Api.badParam("answer needs one value per question (" + QUESTIONS.length + ")");
        }
        StringBuilder clean = new StringBuilder();
        for (int i = 0; i < answers.length; i++) {
            answers[i] = answers[i].trim();
            if (!answers[i].equals("0") && !answers[i].equals("1")) throw Api.badParam("answers must be 0 or 1");
            if (i > 0) clean.append(',');
            clean.append(answers[i]);
        }
        Store.Feedback f = new Store.Feedback();
        f.time = System.currentTimeMillis();
        f.userId = u.id;
        f.answer = clean.toString();
        f.degree = degreeOf(answers);
        s.feedback.computeIfAbsent(sn, k -> new ArrayList<>()).add(f);
        return obj("degree", f.degree);
    }

    /**
     * Degree per month, oldest first, the last entry being the current month. A month takes the
     * latest assessment made by its end; a tartar removal recorded after that assessment drops the
     * month to 0, and the value then grows back by one every two months up to the assessed degree.
     */
    int[] degrees(String sn, ZoneId z) {
        int[] out = new int[DEGREE_MONTHS];
        LocalDate thisMonth = LocalDate.now(z).withDayOfMonth(1);
        List<Store.Feedback> fb = s.feedback.getOrDefault(sn, new ArrayList<>());
        List<LocalDate> cleaned = s.cleanings.getOrDefault(sn, new ArrayList<>());
        for (int i = 0; i < DEGREE_MONTHS; i++) {
            LocalDate month = thisMonth.minusMonths(DEGREE_MONTHS - 1 - i);
            LocalDate next = month.plusMonths(1);
            long end = next.atStartOfDay(z).toInstant().toEpochMilli();
            Store.Feedback f = null;
            for (Store.Feedback x : fb) if (x.time < end) f = x;
            if (f == null) continue;
            LocalDate assessed = java.time.Instant.ofEpochMilli(f.time).atZone(z).toLocalDate();
            LocalDate clean = null;
            for (LocalDate c : cleaned) if (c.isBefore(next) && !c.isBefore(assessed) && (clean == null || c.isAfter(clean))) clean = c;
            int degree = f.degree;
            if (clean != null) {
                long months = java.time.temporal.ChronoUnit.MONTHS.between(clean.withDayOfMonth(1), month);
                degree = (int) Math.min(degree, months / 2);
            }
            out[i] = degree;
        }
        return out;
    }

    /** POST /question/degrees {sn}: a bare array of ints in data (AnsService.getYjsDataDetail). */
    private Object degrees(Api.Req r) {
        String sn = r.need("sn");
        JsonArray a = new JsonArray();
        for (int d : degrees(sn, s.zoneFor(r.user(), sn))) a.add(d);
        return a;
    }

    /** POST /question/record {sn, recordDate: yyyy-MM-dd}: the day tartar was last removed. */
    private Object record(Api.Req r) {
        String sn = r.need("sn");
        LocalDate d;
        try {
            d = LocalDate.parse(r.need("recordDate"));
        } catch (DateTimeParseException e) {
            throw Api.badParam("recordDate must be yyyy-MM-dd");
        }
        if (d.isAfter(LocalDate.now(s.zoneFor(r.user(), sn)))) throw Api.badParam("recordDate is in the future");
        List<LocalDate> l = s.cleanings.computeIfAbsent(sn, k -> new ArrayList<>());
        if (!l.contains(d)) l.add(d);
        return new JsonObject();
    }
}
