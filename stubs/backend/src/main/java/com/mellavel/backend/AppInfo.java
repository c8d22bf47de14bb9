// Stand-in for the app's backend, written for this project from the app's calls (services/*.kt,
// manager/NetManager.kt and the pojo classes that parse the replies). Not the vendor's server.
package com.mellavel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.mellavel.backend.Api.Auth.NONE;
import static com.mellavel.backend.Api.Auth.REQUIRED;
import static com.mellavel.backend.Api.fail;
import static com.mellavel.backend.Api.obj;

/** App version, legal pages (AppService), city search and weather (SystemService). */
final class AppInfo {
    /** English name, Chinese name, latitude, longitude. */
    static final Object[][] CITIES = {
            {"Beijing", "北京", 39.90, 116.40}, {"Shanghai", "上海", 31.23, 121.47},
            {"Guangzhou", "广州", 23.13, 113.26}, {"Shenzhen", "深圳", 22.54, 114.06},
            {"Hangzhou", "杭州", 30.27, 120.15}, {"Chengdu", "成都", 30.57, 104.07},
            {"Wuhan", "武汉", 30.59, 114.31}, {"Xi'an", "西安", 34.34, 108.94},
            {"Nanjing", "南京", 32.06, 118.80}, {"Chongqing", "重庆", 29.56, 106.55},
            {"Hong Kong", "香港", 22.32, 114.17}, {"Taipei", "台北", 25.03, 121.57},
            {"Tokyo", "东京", 35.68, 139.69}, {"Osaka", "大阪", 34.69, 135.50},
            {"Seoul", "首尔", 37.57, 126.98}, {"Singapore", "新加坡", 1.35, 103.82},
            {"Bangkok", "曼谷", 13.76, 100.50}, {"Sydney", "悉尼", -33.87, 151.21},
            {"Melbourne", "墨尔本", -37.81, 144.96}, {"London", "伦敦", 51.51, -0.13},
            {"Paris", "巴黎", 48.86, 2.35}, {"Berlin", "柏林", 52.52, 13.40},
            {"Munich", "慕尼黑", 48.14, 11.58}, {"Madrid", "马德里", 40.42, -3.70},
            {"Rome", "罗马", 41.90, 12.50}, {"Moscow", "莫斯科", 55.76, 37.62},
            {"New York", "纽约", 40.71, -74.01}, {"Los Angeles", "洛杉矶", 34.05, -118.24},
            {"San Francisco", "旧金山", 37.77, -122.42}, {"Toronto", "多伦多", 43.65, -79.38},
            {"Dubai", "迪拜", 25.20, 55.27}, {"Sao Paulo", "圣保罗", -23.55, -46.63},
    };

    /** Weather icon codes (the ranges AppUtils.convertWeather maps) with English/Chinese text. */
    private static final Object[][] SKY = {
            {100, "Sunny", "晴"}, {101, "Cloudy", "多云"}, {103, "Partly cloudy", "晴间多云"},
            {104, "Overcast", "阴"}, {305, "Light rain", "小雨"}, {501, "Fog", "雾"},
    };
    private static final Object[] SNOW = {400, "Light snow", "小雪"};

    private final Store s;

    AppInfo(Store s) {
        this.s = s;
    }

    void register(Backend b) {
        b.route("app/check", NONE, this::check);
        b.route("protocol/by", NONE, this::protocol);
        b.route("env/location/list", REQUIRED, this::cities);
        b.route("env/weather0", REQUIRED, this::weather);
    }

    /** pojo/AppVersionResult {url, version}: url is blank unless the held version is newer. */
    private Object check(Api.Req r) {
        String current = r.str("version", "");
        boolean newer = Api.isNewer(current, s.appVersion);
        return obj("version", s.appVersion, "url", newer ? r.baseUrl + "/evo/files/" + Files.apkKey(s.appVersion) : "");
    }

    private static boolean zh(String lang) {
        return lang != null && lang.toLowerCase(Locale.ROOT).startsWith("zh");
    }

    /** POST protocol/by {type, language}: 1 privacy policy, 2 user agreement, 3 period health. */
    private Object protocol(Api.Req r) {
        return document(r.need("type"), zh(r.str("language", r.lang())));
    }

    /**
     * GET /dayima/index.html, the period-health page that the app opens after device/dym/on: a plain
     * page with the period-health text, in Chinese when the browser asks for it (the token, sn and
     * language ride in the address's #, which stays in the browser).
     */
    static byte[] periodHealthPage(String acceptLanguage) {
        JsonObject doc = document("3", zh(acceptLanguage));
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + doc.get("title").getAsString() + "</title></head><body>" + doc.get("content").getAsString()
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject document(String type, boolean zh) {
        String title;
        String[] paragraphs;
        switch (type) {
            case "1":
                title = zh ? "隐私政策" : "Privacy Policy";
                paragraphs = zh ? new String[]{
                        "我们收集您的账号信息（邮箱或手机号、昵称、头像）以及牙刷上传的刷牙记录，用于向您展示刷牙统计。",
                        "设备序列号与蓝牙地址仅用于绑定和同步您的牙刷。", "您可以随时在“账号安全”中注销账号，注销后相关数据将被删除。"}
                        : new String[]{
                        "We collect your account details (email or mobile number, nickname, avatar) and the brushing records your toothbrush uploads, to show you brushing statistics.",
                        "The device serial number and Bluetooth address are used only to bind and sync your toothbrush.",
                        "You can cancel your account at any time under Account security; its data is then deleted."};
                break;
            case "2":
                title = zh ? "用户协议" : "User Agreement";
                paragraphs = zh ? new String[]{
                        "使用本应用即表示您同意本协议。", "请妥善保管您的账号与密码，不得将账号转让他人。",
                        "应用提供的刷牙建议仅供参考，不能替代专业的口腔医疗意见。"}
                        : new String[]{
                        "By using this app you agree to this agreement.",
                        "Keep your account and password safe and do not transfer your account to others.",
                        "Brushing advice in the app is for reference only and does not replace professional dental care."};
                break;
            case "3":
                title = zh ? "经期健康说明" : "Period Health";
                paragraphs = zh ? new String[]{
                        "经期前后激素变化可能使牙龈更敏感、更容易出血。", "开启经期健康后，应用会根据您的记录在相应阶段提醒您温和刷牙。"}
                        : new String[]{
                        "Hormone changes around a period can make gums more sensitive and more likely to bleed.",
                        "With Period Health on, the app reminds you to brush gently during the sensitive phases you record."};
                break;
            default:
                throw fail(Api.NOT_FOUND, "no such document");
        }
        StringBuilder html = new StringBuilder("<h3>").append(title).append("</h3>");
        for (String p : paragraphs) html.append("<p>").append(p).append("</p>");
        return obj("title", title, "content", html.toString());
    }

    private static double[] lonLat(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        if (p.length != 2) return null;
        try {
            double lon = Double.parseDouble(p[0].trim()), lat = Double.parseDouble(p[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) return null;
            return new double[]{lon, lat};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double distance(Object[] c, double lon, double lat) {
        double dLat = Math.toRadians((Double) c[2] - lat), dLon = Math.toRadians((Double) c[3] - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians((Double) c[2])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static Object[] nearest(double lon, double lat) {
        Object[] best = CITIES[0];
        for (Object[] c : CITIES) if (distance(c, lon, lat) < distance(best, lon, lat)) best = c;
        return best;
    }

    /**
     * POST /env/location/list {location, lang}: location is a name to look for or "lon,lat";
     * pojo/LocationListResult items {name, lat, lon}.
     */
    private Object cities(Api.Req r) {
        r.user();
        String location = r.need("location");
        boolean zh = zh(r.str("lang", r.lang()));
        List<Object[]> hits = new ArrayList<>();
        double[] ll = lonLat(location);
        if (ll != null) {
            for (Object[] c : CITIES) hits.add(c);
            hits.sort(Comparator.comparingDouble(c -> distance(c, ll[0], ll[1])));
            hits = hits.subList(0, 5);
        } else {
            String k = location.toLowerCase(Locale.ROOT);
            for (Object[] c : CITIES) {
                if (((String) c[0]).toLowerCase(Locale.ROOT).contains(k) || ((String) c[1]).contains(location)) hits.add(c);
            }
        }
        JsonArray a = new JsonArray();
        for (Object[] c : hits) {
            a.add(obj("name", zh ? c[1] : c[0], "lat", String.valueOf(c[2]), "lon", String.valueOf(c[3])));
        }
        return a;
    }

    /**
     * POST env/weather0 {sn, location: "lon,lat", lang}: pojo/WeatherInfoResult reads now.temp and
     * now.icon. Worked out from the coordinates and the month alone: the temperature from latitude
     * and season, the sky from a small table indexed by the coordinates.
     */
    private Object weather(Api.Req r) {
        r.user();
        double[] ll = lonLat(r.need("location"));
        if (ll == null) throw Api.badParam("location must be \"lon,lat\"");
        boolean zh = zh(r.str("lang", r.lang()));
        int temp = temperature(ll[1], LocalDate.now(ZoneOffset.UTC).getMonthValue());
        Object[] sky = SKY[Math.floorMod((int) Math.round(ll[1] * 7 + ll[0] * 3), SKY.length)];
        if (temp <= 0 && (Integer) sky[0] == 305) sky = SNOW;
        Object[] city = nearest(ll[0], ll[1]);
        JsonObject now = obj("temp", temp, "icon", sky[0], "text", zh ? sky[2] : sky[1]);
        return obj("now", now, "location", obj("name", zh ? city[1] : city[0], "lat", String.valueOf(ll[1]), "lon", String.valueOf(ll[0])));
    }

    /** Mean falls with latitude; the seasonal swing grows with it and peaks in July (north) or January (south). */
    static int temperature(double lat, int month) {
        double abs = Math.abs(lat);
        double peakMonth = lat >= 0 ? 7 : 1;
        double season = Math.cos(2 * Math.PI * (month - peakMonth) / 12.0);
        return (int) Math.round(28 - 0.42 * abs + 0.32 * abs * season);
    }
}
