/*
 * Maps the device's default locale to app-level language choices, and reports the default time
 * zone ID. Every call reads the current default Locale or TimeZone, so results follow changes to
 * the system settings.
 */
package com.mellavel.toothbrush_O1.utils

import com.mellavel.toothbrush_O1.pojo.RegionItem
import java.util.Locale
import java.util.TimeZone

/**
 * @name LanguageUtils
 */
class LanguageUtils {
    companion object {

        fun getName(item: RegionItem): String {
            // Any Chinese locale, simplified or traditional, picks item.zh; every other language
            // falls back to item.en.
            return if (Locale.getDefault().language == Locale("zh").language) item.zh
            else item.en
        }

        fun getLanguageType(): Int {
            return when (Locale.getDefault().language) {
                Locale("zh").language -> {
                    val language = Locale.getDefault().toLanguageTag()
                    // Only a tag that carries the Hant script, such as "zh-Hant-TW", yields 2. A
                    // tag without a script, such as "zh-TW", yields 1.
                    if (language.contains("Hant")) 2
                    else 1
                }
                Locale("ja").language -> 4
                Locale("ko").language -> 5
                Locale("de").language -> 6
                Locale("fr").language -> 7
                else -> 3
            }
        }

        fun getTimezone(): String {
            // Returns a zone ID string such as "Asia/Shanghai", not an offset.
            return TimeZone.getDefault().id
        }
    }
}
