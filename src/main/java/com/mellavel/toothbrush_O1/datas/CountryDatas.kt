/*
 * Holds a fixed table of dialling-code entries and a Parcelable class that carries one entry as
 * typed fields. Each entry is a read-only map with an English name, a Chinese name, a locale tag
 * and a numeric code. A caller takes a map from json and passes it to the map constructor of
 * CountryCode to get typed properties. That object can be written to a Parcel and rebuilt through
 * CREATOR, which reads the four fields back in the order writeToParcel wrote them. The table and
 * the class share no state; they are linked only by the key names and value types the map
 * constructor casts to.
 */
package com.mellavel.toothbrush_O1.datas

import android.os.Parcel
import android.os.Parcelable

/**
 * As a Kotlin object, this is a single instance built on first access, so the json array and its
 * maps are created once and then shared by every caller. json is a val, so the property cannot be
 * pointed at another array, but it holds an Array, so any caller can still replace individual
 * slots. The maps inside it come from mapOf and expose no mutating methods.
 */
object CountryDatas {

    /**
     * Every map uses the same four keys, with String values for "en", "zh" and "locale" and an Int
     * for "code", because CountryCode(itemMap) casts to exactly those types. Codes are digits
     * only, with no leading "+", so 1264 is stored as one Int. Neither code nor locale is unique
     * here. Code 1 appears for Canada and for the United States, 7 for Kazakstan and for Russia,
     * and 1809 for Grenada and for Trinidad and Tobago. Macao appears twice, and 1758 and 1784
     * each appear under two spellings.
     * A search by code or locale that stops at its first hit returns the earlier entry in this
     * order. Where no locale is given, the value is a single space, so isEmpty() is false for
     * those entries while isBlank() is true.
     */
    val json = arrayOf(
     mapOf("en" to "China","zh" to "中国大陆","locale" to "ZH","code" to 86),
     mapOf("en" to "Hongkong","zh" to "中国香港","locale" to "HK","code" to 852),
     mapOf("en" to "Taiwan","zh" to "台湾","locale" to "TW","code" to 886),
     mapOf("en" to "Macao","zh" to "澳门","locale" to "MO","code" to 853),
     mapOf("en" to "Angola","zh" to "安哥拉","locale" to "AO","code" to 244),
     mapOf("en" to "Afghanistan","zh" to "阿富汗","locale" to "AF","code" to 93),
     mapOf("en" to "Albania","zh" to "阿尔巴尼亚","locale" to "AL","code" to 355),
     mapOf("en" to "Algeria","zh" to "阿尔及利亚","locale" to "DZ","code" to 213),
     mapOf("en" to "Andorra","zh" to "安道尔共和国","locale" to "AD","code" to 376),
     mapOf("en" to "Anguilla","zh" to "安圭拉岛","locale" to "AI","code" to 1264),
     mapOf("en" to "Antigua and Barbuda","zh" to "安提瓜和巴布达","locale" to "AG","code" to 1268),
     mapOf("en" to "Argentina","zh" to "阿根廷","locale" to "AR","code" to 54),
     mapOf("en" to "Armenia","zh" to "亚美尼亚","locale" to "AM","code" to 374),
     mapOf("en" to "Ascension","zh" to "阿森松","locale" to " ","code" to 247),
     mapOf("en" to "Australia","zh" to "澳大利亚","locale" to "AU","code" to 61),
     mapOf("en" to "Austria","zh" to "奥地利","locale" to "AT","code" to 43),
     mapOf("en" to "Azerbaijan","zh" to "阿塞拜疆","locale" to "AZ","code" to 994),
     mapOf("en" to "Bahamas","zh" to "巴哈马","locale" to "BS","code" to 1242),
     mapOf("en" to "Bahrain","zh" to "巴林","locale" to "BH","code" to 973),
     mapOf("en" to "Bangladesh","zh" to "孟加拉国","locale" to "BD","code" to 880),
     mapOf("en" to "Barbados","zh" to "巴巴多斯","locale" to "BB","code" to 1246),
     mapOf("en" to "Belarus","zh" to "白俄罗斯","locale" to "BY","code" to 375),
     mapOf("en" to "Belgium","zh" to "比利时","locale" to "BE","code" to 32),
     mapOf("en" to "Belize","zh" to "伯利兹","locale" to "BZ","code" to 501),
     mapOf("en" to "Benin","zh" to "贝宁","locale" to "BJ","code" to 229),
     mapOf("en" to "Bermuda Is.","zh" to "百慕大群岛","locale" to "BM","code" to 1441),
     mapOf("en" to "Bolivia","zh" to "玻利维亚","locale" to "BO","code" to 591),
     mapOf("en" to "Botswana","zh" to "博茨瓦纳","locale" to "BW","code" to 267),
     mapOf("en" to "Brazil","zh" to "巴西","locale" to "BR","code" to 55),
     mapOf("en" to "Brunei","zh" to "文莱","locale" to "BN","code" to 673),
     mapOf("en" to "Bulgaria","zh" to "保加利亚","locale" to "BG","code" to 359),
     mapOf("en" to "Burkina-faso","zh" to "布基纳法索","locale" to "BF","code" to 226),
     mapOf("en" to "Burma","zh" to "缅甸","locale" to "MM","code" to 95),
     mapOf("en" to "Burundi","zh" to "布隆迪","locale" to "BI","code" to 257),
     mapOf("en" to "Cameroon","zh" to "喀麦隆","locale" to "CM","code" to 237),
     mapOf("en" to "Canada","zh" to "加拿大","locale" to "CA","code" to 1),
     mapOf("en" to "Cayman Is.","zh" to "开曼群岛","locale" to " ","code" to 1345),
     mapOf("en" to "Central African Republic","zh" to "中非共和国","locale" to "CF","code" to 236),
     mapOf("en" to "Chad","zh" to "乍得","locale" to "TD","code" to 235),
     mapOf("en" to "Chile","zh" to "智利","locale" to "CL","code" to 56),
     mapOf("en" to "Colombia","zh" to "哥伦比亚","locale" to "CO","code" to 57),
     mapOf("en" to "Congo","zh" to "刚果","locale" to "CG","code" to 242),
     mapOf("en" to "Cook Is.","zh" to "库克群岛","locale" to "CK","code" to 682),
     mapOf("en" to "Costa Rica","zh" to "哥斯达黎加","locale" to "CR","code" to 506),
     mapOf("en" to "Cuba","zh" to "古巴","locale" to "CU","code" to 53),
     mapOf("en" to "Cyprus","zh" to "塞浦路斯","locale" to "CY","code" to 357),
     mapOf("en" to "Czech Republic","zh" to "捷克","locale" to "CZ","code" to 420),
     mapOf("en" to "Denmark","zh" to "丹麦","locale" to "DK","code" to 45),
     mapOf("en" to "Djibouti","zh" to "吉布提","locale" to "DJ","code" to 253),
     mapOf("en" to "Dominica Rep.","zh" to "多米尼加共和国","locale" to "DO","code" to 1890),
     mapOf("en" to "Ecuador","zh" to "厄瓜多尔","locale" to "EC","code" to 593),
     mapOf("en" to "Egypt","zh" to "埃及","locale" to "EG","code" to 20),
     mapOf("en" to "EI Salvador","zh" to "萨尔瓦多","locale" to "SV","code" to 503),
     mapOf("en" to "Estonia","zh" to "爱沙尼亚","locale" to "EE","code" to 372),
     mapOf("en" to "Ethiopia","zh" to "埃塞俄比亚","locale" to "ET","code" to 251),
     mapOf("en" to "Fiji","zh" to "斐济","locale" to "FJ","code" to 679),
     mapOf("en" to "Finland","zh" to "芬兰","locale" to "FI","code" to 358),
     mapOf("en" to "France","zh" to "法国","locale" to "FR","code" to 33),
     mapOf("en" to "French Guiana","zh" to "法属圭亚那","locale" to "GF","code" to 594),
     mapOf("en" to "Gabon","zh" to "加蓬","locale" to "GA","code" to 241),
     mapOf("en" to "Gambia","zh" to "冈比亚","locale" to "GM","code" to 220),
     mapOf("en" to "Georgia","zh" to "格鲁吉亚","locale" to "GE","code" to 995),
     mapOf("en" to "Germany","zh" to "德国","locale" to "DE","code" to 49),
     mapOf("en" to "Ghana","zh" to "加纳","locale" to "GH","code" to 233),
     mapOf("en" to "Gibraltar","zh" to "直布罗陀","locale" to "GI","code" to 350),
     mapOf("en" to "Greece","zh" to "希腊","locale" to "GR","code" to 30),
     mapOf("en" to "Grenada","zh" to "格林纳达","locale" to "GD","code" to 1809),
     mapOf("en" to "Guam","zh" to "关岛","locale" to "GU","code" to 1671),
     mapOf("en" to "Guatemala","zh" to "危地马拉","locale" to "GT","code" to 502),
     mapOf("en" to "Guinea","zh" to "几内亚","locale" to "GN","code" to 224),
     mapOf("en" to "Guyana","zh" to "圭亚那","locale" to "GY","code" to 592),
     mapOf("en" to "Haiti","zh" to "海地","locale" to "HT","code" to 509),
     mapOf("en" to "Honduras","zh" to "洪都拉斯","locale" to "HN","code" to 504),
     mapOf("en" to "Hungary","zh" to "匈牙利","locale" to "HU","code" to 36),
     mapOf("en" to "Iceland","zh" to "冰岛","locale" to "IS","code" to 354),
     mapOf("en" to "India","zh" to "印度","locale" to "IN","code" to 91),
     mapOf("en" to "Indonesia","zh" to "印度尼西亚","locale" to "ID","code" to 62),
     mapOf("en" to "Iran","zh" to "伊朗","locale" to "IR","code" to 98),
     mapOf("en" to "Iraq","zh" to "伊拉克","locale" to "IQ","code" to 964),
     mapOf("en" to "Ireland","zh" to "爱尔兰","locale" to "IE","code" to 353),
     mapOf("en" to "Israel","zh" to "以色列","locale" to "IL","code" to 972),
     mapOf("en" to "Italy","zh" to "意大利","locale" to "IT","code" to 39),
     mapOf("en" to "Ivory Coast","zh" to "科特迪瓦","locale" to " ","code" to 225),
     mapOf("en" to "Jamaica","zh" to "牙买加","locale" to "JM","code" to 1876),
     mapOf("en" to "Japan","zh" to "日本","locale" to "JA","code" to 81),
     mapOf("en" to "Jordan","zh" to "约旦","locale" to "JO","code" to 962),
     mapOf("en" to "Kampuchea (Cambodia )","zh" to "柬埔寨","locale" to "KH","code" to 855),
     mapOf("en" to "Kazakstan","zh" to "哈萨克斯坦","locale" to "KZ","code" to 7),
     mapOf("en" to "Kenya","zh" to "肯尼亚","locale" to "KE","code" to 254),
     mapOf("en" to "대한민국","zh" to "韩国","locale" to "KO","code" to 82),
     mapOf("en" to "Kuwait","zh" to "科威特","locale" to "KW","code" to 965),
     mapOf("en" to "Kyrgyzstan","zh" to "吉尔吉斯坦","locale" to "KG","code" to 996),
     mapOf("en" to "Laos","zh" to "老挝","locale" to "LA","code" to 856),
     mapOf("en" to "Latvia","zh" to "拉脱维亚","locale" to "LV","code" to 371),
     mapOf("en" to "Lebanon","zh" to "黎巴嫩","locale" to "LB","code" to 961),
     mapOf("en" to "Lesotho","zh" to "莱索托","locale" to "LS","code" to 266),
     mapOf("en" to "Liberia","zh" to "利比里亚","locale" to "LR","code" to 231),
     mapOf("en" to "Libya","zh" to "利比亚","locale" to "LY","code" to 218),
     mapOf("en" to "Liechtenstein","zh" to "列支敦士登","locale" to "LI","code" to 423),
     mapOf("en" to "Lithuania","zh" to "立陶宛","locale" to "LT","code" to 370),
     mapOf("en" to "Luxembourg","zh" to "卢森堡","locale" to "LU","code" to 352),
     mapOf("en" to "Macao","zh" to "澳门","locale" to "MO","code" to 853),
     mapOf("en" to "Madagascar","zh" to "马达加斯加","locale" to "MG","code" to 261),
     mapOf("en" to "Malawi","zh" to "马拉维","locale" to "MW","code" to 265),
     mapOf("en" to "Malaysia","zh" to "马来西亚","locale" to "MY","code" to 60),
     mapOf("en" to "Maldives","zh" to "马尔代夫","locale" to "MV","code" to 960),
     mapOf("en" to "Mali","zh" to "马里","locale" to "ML","code" to 223),
     mapOf("en" to "Malta","zh" to "马耳他","locale" to "MT","code" to 356),
     mapOf("en" to "Mariana Is","zh" to "马里亚那群岛","locale" to " ","code" to 1670),
     mapOf("en" to "Martinique","zh" to "马提尼克","locale" to " ","code" to 596),
     mapOf("en" to "Mauritius","zh" to "毛里求斯","locale" to "MU","code" to 230),
     mapOf("en" to "Mexico","zh" to "墨西哥","locale" to "MX","code" to 52),
     mapOf("en" to "Moldova, Republic of","zh" to "摩尔多瓦","locale" to "MD","code" to 373),
     mapOf("en" to "Monaco","zh" to "摩纳哥","locale" to "MC","code" to 377),
     mapOf("en" to "Mongolia","zh" to "蒙古","locale" to "MN","code" to 976),
     mapOf("en" to "Montserrat Is","zh" to "蒙特塞拉特岛","locale" to "MS","code" to 1664),
     mapOf("en" to "Morocco","zh" to "摩洛哥","locale" to "MA","code" to 212),
     mapOf("en" to "Mozambique","zh" to "莫桑比克","locale" to "MZ","code" to 258),
     mapOf("en" to "Namibia","zh" to "纳米比亚","locale" to "NA","code" to 264),
     mapOf("en" to "Nauru","zh" to "瑙鲁","locale" to "NR","code" to 674),
     mapOf("en" to "Nepal","zh" to "尼泊尔","locale" to "NP","code" to 977),
     mapOf("en" to "Netheriands Antilles","zh" to "荷属安的列斯","locale" to " ","code" to 599),
     mapOf("en" to "Netherlands","zh" to "荷兰","locale" to "NL","code" to 31),
     mapOf("en" to "New Zealand","zh" to "新西兰","locale" to "NZ","code" to 64),
     mapOf("en" to "Nicaragua","zh" to "尼加拉瓜","locale" to "NI","code" to 505),
     mapOf("en" to "Niger","zh" to "尼日尔","locale" to "NE","code" to 227),
     mapOf("en" to "Nigeria","zh" to "尼日利亚","locale" to "NG","code" to 234),
     mapOf("en" to "North Korea","zh" to "朝鲜","locale" to "KP","code" to 850),
     mapOf("en" to "Norway","zh" to "挪威","locale" to "NO","code" to 47),
     mapOf("en" to "Oman","zh" to "阿曼","locale" to "OM","code" to 968),
     mapOf("en" to "Pakistan","zh" to "巴基斯坦","locale" to "PK","code" to 92),
     mapOf("en" to "Panama","zh" to "巴拿马","locale" to "PA","code" to 507),
     mapOf("en" to "Papua New Cuinea","zh" to "巴布亚新几内亚","locale" to "PG","code" to 675),
     mapOf("en" to "Paraguay","zh" to "巴拉圭","locale" to "PY","code" to 595),
     mapOf("en" to "Peru","zh" to "秘鲁","locale" to "PE","code" to 51),
     mapOf("en" to "Philippines","zh" to "菲律宾","locale" to "PH","code" to 63),
     mapOf("en" to "Poland","zh" to "波兰","locale" to "PL","code" to 48),
     mapOf("en" to "French Polynesia","zh" to "法属玻利尼西亚","locale" to "PF","code" to 689),
     mapOf("en" to "Portugal","zh" to "葡萄牙","locale" to "PT","code" to 351),
     mapOf("en" to "Puerto Rico","zh" to "波多黎各","locale" to "PR","code" to 1787),
     mapOf("en" to "Qatar","zh" to "卡塔尔","locale" to "QA","code" to 974),
     mapOf("en" to "Reunion","zh" to "留尼旺","locale" to " ","code" to 262),
     mapOf("en" to "Romania","zh" to "罗马尼亚","locale" to "RO","code" to 40),
     mapOf("en" to "Russia","zh" to "俄罗斯","locale" to "RU","code" to 7),
     mapOf("en" to "Saint Lueia","zh" to "圣卢西亚","locale" to "LC","code" to 1758),
     mapOf("en" to "Saint Vincent","zh" to "圣文森特岛","locale" to "VC","code" to 1784),
     mapOf("en" to "Samoa Eastern","zh" to "东萨摩亚(美)","locale" to " ","code" to 684),
     mapOf("en" to "Samoa Western","zh" to "西萨摩亚","locale" to " ","code" to 685),
     mapOf("en" to "San Marino","zh" to "圣马力诺","locale" to "SM","code" to 378),
     mapOf("en" to "Sao Tome and Principe","zh" to "圣多美和普林西比","locale" to "ST","code" to 239),
     mapOf("en" to "Saudi Arabia","zh" to "沙特阿拉伯","locale" to "SA","code" to 966),
     mapOf("en" to "Senegal","zh" to "塞内加尔","locale" to "SN","code" to 221),
     mapOf("en" to "Seychelles","zh" to "塞舌尔","locale" to "SC","code" to 248),
     mapOf("en" to "Sierra Leone","zh" to "塞拉利昂","locale" to "SL","code" to 232),
     mapOf("en" to "Singapore","zh" to "新加坡","locale" to "SG","code" to 65),
     mapOf("en" to "Slovakia","zh" to "斯洛伐克","locale" to "SK","code" to 421),
     mapOf("en" to "Slovenia","zh" to "斯洛文尼亚","locale" to "SI","code" to 386),
     mapOf("en" to "Solomon Is","zh" to "所罗门群岛","locale" to "SB","code" to 677),
     mapOf("en" to "Somali","zh" to "索马里","locale" to "SO","code" to 252),
     mapOf("en" to "South Africa","zh" to "南非","locale" to "ZA","code" to 27),
     mapOf("en" to "Spain","zh" to "西班牙","locale" to "ES","code" to 34),
     mapOf("en" to "Sri Lanka","zh" to "斯里兰卡","locale" to "LK","code" to 94),
     mapOf("en" to "St.Lucia","zh" to "圣卢西亚","locale" to "LC","code" to 1758),
     mapOf("en" to "St.Vincent","zh" to "圣文森特","locale" to "VC","code" to 1784),
     mapOf("en" to "Sudan","zh" to "苏丹","locale" to "SD","code" to 249),
     mapOf("en" to "Suriname","zh" to "苏里南","locale" to "SR","code" to 597),
     mapOf("en" to "Swaziland","zh" to "斯威士兰","locale" to "SZ","code" to 268),
     mapOf("en" to "Sweden","zh" to "瑞典","locale" to "SE","code" to 46),
     mapOf("en" to "Switzerland","zh" to "瑞士","locale" to "CH","code" to 41),
     mapOf("en" to "Syria","zh" to "叙利亚","locale" to "SY","code" to 963),
     mapOf("en" to "Tajikstan","zh" to "塔吉克斯坦","locale" to "TJ","code" to 992),
     mapOf("en" to "Tanzania","zh" to "坦桑尼亚","locale" to "TZ","code" to 255),
     mapOf("en" to "Thailand","zh" to "泰国","locale" to "TH","code" to 66),
     mapOf("en" to "Togo","zh" to "多哥","locale" to "TG","code" to 228),
     mapOf("en" to "Tonga","zh" to "汤加","locale" to "TO","code" to 676),
     mapOf("en" to "Trinidad and Tobago","zh" to "特立尼达和多巴哥","locale" to "TT","code" to 1809),
     mapOf("en" to "Tunisia","zh" to "突尼斯","locale" to "TN","code" to 216),
     mapOf("en" to "Turkey","zh" to "土耳其","locale" to "TR","code" to 90),
     mapOf("en" to "Turkmenistan","zh" to "土库曼斯坦","locale" to "TM","code" to 993),
     mapOf("en" to "Uganda","zh" to "乌干达","locale" to "UG","code" to 256),
     mapOf("en" to "Ukraine","zh" to "乌克兰","locale" to "UK","code" to 380),
     mapOf("en" to "United Arab Emirates","zh" to "阿拉伯联合酋长国","locale" to "AE","code" to 971),
     mapOf("en" to "United Kiongdom","zh" to "英国","locale" to "EN","code" to 44),
     mapOf("en" to "United States of America","zh" to "美国","locale" to "EN","code" to 1),
     mapOf("en" to "Uruguay","zh" to "乌拉圭","locale" to "UY","code" to 598),
     mapOf("en" to "Uzbekistan","zh" to "乌兹别克斯坦","locale" to "UZ","code" to 998),
     mapOf("en" to "Venezuela","zh" to "委内瑞拉","locale" to "VE","code" to 58),
     mapOf("en" to "Vietnam","zh" to "越南","locale" to "VN","code" to 84),
     mapOf("en" to "Yemen","zh" to "也门","locale" to "YE","code" to 967),
     mapOf("en" to "Yugoslavia","zh" to "南斯拉夫","locale" to "YU","code" to 381),
     mapOf("en" to "Zimbabwe","zh" to "津巴布韦","locale" to "ZW","code" to 263),
     mapOf("en" to "Zaire","zh" to "扎伊尔","locale" to "ZR","code" to 243),
     mapOf("en" to "Zambia","zh" to "赞比亚","locale" to "ZM","code" to 260),
    )

    /**
     * Nested rather than inner, so instances hold no reference to CountryDatas and can be created
     * anywhere. The default values let this(), with no arguments, build an empty instance, which
     * the Parcel constructor then fills. The properties are var so that constructor can assign
     * them after the primary constructor has run. This is a plain class, not a data class, so
     * equals and hashCode come from Any. Two instances built from the same map are therefore not
     * equal, and collections compare them by identity.
     */
    class CountryCode(
        var en:String = "",
        var zh:String = "",
        var locale:String = "",
        var code:Int = 0
    ):Parcelable{

        // Builds the typed object from one json entry by looking up four keys and casting each
        // value unchecked. For example, the China map gives en "China", locale "ZH" and code 86.
        // Keys other than the four are ignored. A missing key yields null, and the cast to a
        // non-null type then throws. A value of the wrong type also throws at the cast, for
        // example a code stored as a Long or as a String "86". So every map passed here must use
        // exactly the key names and value types of json.
        constructor(itemMap: Map<String,Any?>):this(
            en =  itemMap["en"] as String,
            zh =  itemMap["zh"] as String,
            locale =  itemMap["locale"] as String,
            code =  itemMap["code"] as Int
        )

        // Runs the empty primary constructor first and then overwrites each field from the parcel.
        // The reads must follow the order and types of writeToParcel, because a Parcel has no
        // field names. If two reads were swapped, en and zh would trade values, and moving readInt
        // among the strings would misread every later field.
        constructor(parcel: Parcel) : this() {
            // readString can return null, and the elvis operator turns that into "" so the
            // non-null property type holds. Only null is replaced. A locale of a single space, as
            // stored for several table entries, comes back as " " unchanged.
            en = parcel.readString() ?: ""
            zh = parcel.readString() ?: ""
            locale = parcel.readString() ?: ""
            // The code is read as a raw Int with no check, so a round trip returns exactly what
            // was written, including 0 from the default constructor.
            code = parcel.readInt()
        }

        // Writes the four fields in a fixed order: three strings, then one Int. Both the Parcel
        // constructor and createFromParcel depend on this order. flags is not consulted, so every
        // write has the same layout whatever the caller passes. The properties are non-null
        // Strings, so writeString never receives null from here. That is why the null fallback in
        // the reading constructor only matters for parcels this class did not write.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(en)
            parcel.writeString(zh)
            parcel.writeString(locale)
            parcel.writeInt(code)
        }

        // Returns 0 because the only fields are strings and an Int. No file descriptor is written,
        // so the contents need no special flag.
        override fun describeContents(): Int {
            return 0
        }

        // Naming the companion object CREATOR makes Kotlin emit a static field of that name on
        // CountryCode. Parcel looks that field up by name to rebuild instances, so renaming the
        // companion would stop instances from being read back from a parcel.
        companion object CREATOR : Parcelable.Creator<CountryCode> {
            /**
             * Delegates to the Parcel constructor, so all of the read order and null handling
             * lives in one place.
             */
            override fun createFromParcel(parcel: Parcel): CountryCode {
                return CountryCode(parcel)
            }

            /**
             * Returns an array of the requested size in which every slot is null, for example
             * three nulls for size 3. The element type is nullable because the slots start empty
             * and are filled only after this call. A size of 0 gives an empty array.
             */
            override fun newArray(size: Int): Array<CountryCode?> {
                return arrayOfNulls(size)
            }
        }


    }


}
