/*
 * Groups app constants: bit flags for a sensitivity state, numeric language types with a
 * conversion to language codes, and string keys, actions and a log tag in the outer companion.
 * Only convertType holds logic; everything else is a compile-time constant that callers compare
 * against or pass along.
 */
package com.mellavel.toothbrush_O1.utils

class Constants {
    class SensitiveState {
        companion object {
            /**
             * Each state is a distinct single bit, so several can share one Int, e.g. STATE_ZY or
             * STATE_MG gives 0x05, and each is tested with and.
             */
            const val STATE_ZY = 0x01
            const val STATE_YY = 0x02
            const val STATE_MG = 0x04
            const val STATE_GG = 0x08
            const val STATE_YT = 0x10
            /**
             * 0x1F is all five bits ORed together (1+2+4+8+16 = 31); and-ing a value with it drops
             * any higher bits.
             */
            const val STATE_MASK = 0x1F//掩码
        }
    }

    class LanguageType {
        companion object {
            /**
             * Types run from 1 to 7, and ZH and ZH2 map to different codes.
             */
            const val TYPE_LANGUAGE_ZH = 1
            const val TYPE_LANGUAGE_ZH2 = 2
            const val TYPE_LANGUAGE_EN = 3
            const val TYPE_LANGUAGE_JP = 4
            const val TYPE_LANGUAGE_KOREAN = 5
            const val TYPE_LANGUAGE_GERMAN = 6
            const val TYPE_LANGUAGE_FRENCH = 7

            //语言类型转换为语言代码，未知类型默认为英文
            fun convertType(type: Int): String {
                // Unlisted values such as 0 or 8 fall to "en"; for example 2 gives "zh-hant" and 4
                // gives "ja".
                return when (type) {
                    TYPE_LANGUAGE_ZH -> "zh"
                    TYPE_LANGUAGE_ZH2 -> "zh-hant"
                    TYPE_LANGUAGE_EN -> "en"
                    TYPE_LANGUAGE_JP -> "ja"
                    TYPE_LANGUAGE_KOREAN -> "ko"
                    TYPE_LANGUAGE_GERMAN -> "de"
                    TYPE_LANGUAGE_FRENCH -> "fr"
                    else -> "en"
                }
            }
        }
    }

    companion object {
        /**
         * Every action and FLAG_ key below has a distinct string, so no two keys clash.
         */
        const val ACTION_LOCATION: String = "action.location"
        const val ACTION_MSG_ARRIVE_NOTIFY: String = "action.msg.arrive.notify"
        const val FLAG_FIRST_DATA = "flag_first_time"
        const val FLAG_LAST_TIME = "flag_last_time"
        const val FLAG_TIME = "flag_time"
        const val FLAG_IDX = "flag_idx"
        const val FLAG_MAC = "flag_mac"
        const val FLAG_NAME = "flag_name"
        const val FLAG_SN = "flag_sn"
        const val FLAG_DATA = "flag_data"
        const val FLAG_REFRESH = "flag_refresh_home"
        const val FLAG_SHOW_HOME_DATA = "flag_show_home_data"
        const val FLAG_SHARE_DATA = "flag_share_data"
        const val FLAG_LOGIN = "flag_login"
        const val FLAG_RESULT = "flag_result"
        const val FLAG_VERSION = "flag_version"
        const val FLAG_FILE = "flag_file"
        const val FLAG_FROM_NETWORK = "flag_from_network"
        const val FLAG_ITEM_TYPE = "flag_item_type"

        /**
         * Shared log tag.
         */
        const val TAG = "bluetooth"

    }
}
