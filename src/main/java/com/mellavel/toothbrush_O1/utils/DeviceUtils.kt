/*
 * Decodes toothbrush serial numbers into flags, display names and image resources, where the
 * character at index 9 is the model code and the one at index 10 is the colour code; it also has
 * two screen-size helpers. Every serial helper checks the length before indexing, so short or
 * empty serials end in false, an empty type, a blank colour, an unknown name or a default image.
 * getDeviceImgId and getWiFiDeviceResource combine the model and colour checks, while
 * getSearchDeviceImgRes works from an advertised name instead of a serial.
 */
package com.mellavel.toothbrush_O1.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.WindowManager
import com.mellavel.toothbrush_O1.R

class DeviceUtils {
    companion object {
        fun getStatusBarHeight(resources: Resources): Int {
            var statusBarHeight = 0
            // Looks up the system status bar dimension by name; returns 0 when the platform has no
            // such resource.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }
            return statusBarHeight
        }

        fun getScreenMetrics(context: Context): DisplayMetrics? {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm: DisplayMetrics = DisplayMetrics()
            // getRealMetrics reports the full display size, including areas covered by system
            // bars; the result is never null even though the type is nullable.
            windowManager.defaultDisplay.getRealMetrics(dm)
            return dm
        }

        /** Serial number layout: index 9 holds the model, index 10 the colour. */

        const val COLOR_WHITE = 'C'
        /**
         * Colour codes are compared with index 10; 'D' here means black, while the same letter at
         * index 9 means the Mini model.
         */
        const val COLOR_BLACK = 'D'
        const val COLOR_PURPLE = 'F'
        const val COLOR_BLUE = 'B'
        const val COLOR_PINK = 'P'
        const val COLOR_GREEN = 'G'

        fun isWhite(sn: String): Boolean {
            return sn.length > 10 && sn[10] == COLOR_WHITE
        }

        fun isBlack(sn: String): Boolean {
            return sn.length > 10 && sn[10] == COLOR_BLACK
        }

        fun isPurple(sn: String): Boolean {
            return sn.length > 10 && sn[10] == COLOR_PURPLE
        }

        fun isBlue(sn: String): Boolean {
            return sn.length > 10 && sn[10] == COLOR_BLUE
        }

        fun isPink(sn: String): Boolean {
            return sn.length > 10 && sn[10] == COLOR_PINK
        }

        fun isGreen(sn: String): Boolean {
            return sn.length > 10 && sn[10] == COLOR_GREEN
        }

        fun isWiFi(sn: String): Boolean {
            // True for model codes 'D', 'E' and 'F', so every Mini and O2 serial counts as Wi-Fi.
            return sn.length > 9 && (sn[9] == 'D' || isO2(sn))
        }

        fun isO2(sn: String): Boolean {
            return sn.length > 9 && (sn[9] == 'E' || sn[9] == 'F')
        }

        fun isMini(sn: String): Boolean {
            return sn.length > 9 && sn[9] == 'D'
        }

        fun getDeviceType(sn: String): String {
            return if (sn.length > 9) {
                sn[9].toString()
            } else {
                ""
            }
        }

        fun getColor(sn: String): Char {
            return if (sn.length > 10) {
                sn[10]
            } else {
                ' '
            }
        }

        fun getWiFiDeviceResource(sn: String): Int {
            // Only blue, pink and green have their own image; white, black, purple and any unknown
            // or blank colour use the white one.
            return when (getColor(sn)) {
                COLOR_BLUE -> R.drawable.pic_wifi_blue_setting
                COLOR_PINK -> R.drawable.pic_wifi_pink_setting
                COLOR_GREEN -> R.drawable.pic_wifi_green_setting
                else -> R.drawable.pic_wifi_white_setting
            }
        }

        fun getDeviceImgId(sn: String): Int {
            // Mini serials choose an image by colour and fall back to white, so black and purple
            // Minis show white; O2 models always show white; any other model shows white only for
            // colour 'C' and black otherwise, so a pink O1 gets the black image.
            return if (DeviceUtils.isMini(sn)) {
                when {
                    DeviceUtils.isWhite(sn) -> {
                        R.mipmap.planck_mini_white
                    }
                    DeviceUtils.isBlue(sn) -> {
                        R.mipmap.planck_mini_blue
                    }
                    DeviceUtils.isGreen(sn) -> {
                        R.mipmap.planck_mini_green
                    }
                    DeviceUtils.isPink(sn) -> {
                        R.mipmap.planck_mini_pink
                    }
                    else -> R.mipmap.planck_mini_white
                }
            } else {
                if (DeviceUtils.isO2(sn)) {
                    R.mipmap.planck_o2_white
                } else {
                    if (DeviceUtils.isWhite(sn)) {
                        R.mipmap.planck_o1_white
                    } else {
                        R.mipmap.planck_o1_black
                    }
                }
            }
        }

        fun getDeviceName(sn: String): String {
            // Needs at least 12 characters, more than the other serial helpers need, so a 10- or
            // 11-character serial is reported as unknown here even though getDeviceType returns
            // its code.
            if (sn.length > 11) {
                return when (sn[9]) {
                    'C' -> "Planck O1"
                    'D' -> "Planck Mini"
                    'E' -> "Planck O2"
                    'F' -> "Planck O2 pro"
                    'G' -> "Planck Nano"
                    else -> "Planck 未知"
                }
            } else {
                return "Planck 未知"
            }
        }

        fun getSearchDeviceImgRes(name: String?): Int {
            if (name.isNullOrBlank()) {
                return R.drawable.ic_bru_s_o1
            }
            // Case-insensitive checks run in this order, so a name containing both "mini" and "o1"
            // gets the Mini icon; null, blank or unmatched names get the O1 icon.
            return if (name.contains("mini", true)) {
                R.drawable.ic_bru_s_mini
            } else if (name.contains("o1", true)) {
                R.drawable.ic_bru_s_o1
            } else if (name.contains("o2", true)) {
                R.drawable.ic_bru_s_o2
            } else {
                R.drawable.ic_bru_s_o1
            }
        }
    }
}
