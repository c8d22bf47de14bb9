/*
 * Holds one Wi-Fi brush's status and settings as Gson fills them from JSON, and derives typed
 * values from the raw fields. The getters turn electric into an int, map updateMode and
 * musicStatus to booleans that are true only for 1, and parse five flag strings from JSON keys s1
 * to s5 into ints. None of the getters throw; bad input yields 0 or false.
 */
package com.mellavel.toothbrush_O1.pojo.result

import com.google.gson.annotations.SerializedName

class WiFiBrushInfo {
    var sn: String = ""
    var electric: String = ""
    var mv: String = ""

    var degree: Int = 0
    var themeBackground: Int = 0
    var age: Int = 0
    var userHand: Int = 0
    var sensitiveMode: Int = 0
    var musicStatus: Int = 0
    var musicMode: Int = 0
    var updateMode: Int = 0
    var positioningMode: Int = 0
    var vibrationDefaultMode: Int = 0
    var defaultBrushingTime: Int = 0

    /**
     * Gson reads JSON key s1 into zy; s2 to s5 map the same way to the fields below.
     */
    @SerializedName(value = "s1")
    var zy: String? = ""

    @SerializedName(value = "s2")
    var yy: String? = ""

    @SerializedName(value = "s3")
    var mg: String? = ""

    @SerializedName(value = "s4")
    var gg: String? = ""

    @SerializedName(value = "s5")
    var yt: String? = ""

    var address: String = ""
    var location: String = ""

    var strength: String = ""

    /**
     * A value that is not a plain integer, such as "80%", gives 0.
     */
    @get:JvmName("getFormatElectric")
    val formatElectric: Int
        get() = electric.toIntOrNull() ?: 0

    val isAutoUpdate: Boolean
        get() = updateMode == 1//1 == 开启自动更新

    /**
     * 音乐播放状态
     */
    val isMusicEnabled: Boolean
        get() = musicStatus == 1

    /**
     * The flag strings below are read reversed as binary numbers; 0 when missing or invalid.
     */
    val zy_2: Int
        get() {
            // Parses the reversed string as binary, so "011" becomes "110", which is 6. A null
            // field becomes the text "null", so parsing fails and the result is 0. An empty
            // string, a character other than 0 or 1, or a value too large for Int also gives 0.
            try {
                return Integer.parseInt(zy?.reversed().toString(), 2)
            } catch (e: Exception) {
            }
            return 0
        }

    val YY: Int
        get() {
            try {
                return Integer.parseInt(yy?.reversed().toString(), 2)
            } catch (e: Exception) {
            }
            return 0
        }

    val mg_2: Int
        get() {
            try {
                return Integer.parseInt(mg?.reversed().toString(), 2)
            } catch (e: Exception) {
            }
            return 0
        }

    val gg_2: Int
        get() {
            try {
                return Integer.parseInt(gg?.reversed().toString(), 2)
            } catch (e: Exception) {
            }
            return 0
        }

    val yt_2: Int
        get() {
            try {
                return Integer.parseInt(yt?.reversed().toString(), 2)
            } catch (e: Exception) {
            }
            return 0
        }
}
