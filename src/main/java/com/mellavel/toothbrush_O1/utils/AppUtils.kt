/*
 * Groups stateless helpers for reading and setting light or dark theme, comparing dotted version
 * strings, loading the region list from a bundled JSON asset with Gson, and bucketing weather icon
 * codes into five types. The helpers share no state, and each reads only its arguments and the
 * given Context.
 */
package com.mellavel.toothbrush_O1.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.mellavel.toothbrush_O1.pojo.RegionItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AppUtils {
    companion object {
        const val  FLAG_LIGHT_MODE = 2
        const val FLAG_DARK_MODE = 1
        const val FLAG_DARK_NONE = 0
        
        
        /**
         * @return true : Night Mode
         * @return false : Daytime
         */
        fun isDarkMode(context: Context): Boolean {
            val uiMode = context.resources.configuration.uiMode
            // Reads the night bits of the Context's current resource configuration, so it can
            // differ from isSystemDarkMode, which asks UiModeManager.
            val result = uiMode and Configuration.UI_MODE_NIGHT_MASK
            return result == Configuration.UI_MODE_NIGHT_YES
        }


        /**
         * judgement system theme is dark
         *
         * @return true : Night Mode
         * @return false : Daytime
         */
        fun isSystemDarkMode(context: Context): Boolean {
            return UiModeManager.MODE_NIGHT_YES == (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).nightMode
        }
        
        fun setThemeMode(isDarkMode:Boolean){
            AppCompatDelegate.setDefaultNightMode(if (isDarkMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        }

        /**
         * Returns true when dst is newer than src, comparing dot-separated parts as integers from
         * the left. Non-numeric parts count as 0, and only as many parts as the shorter string has
         * are compared. For example, src 1.2 and dst 1.10 give 10 > 2, so true, while src 1.2 and
         * dst 1.2.1 give false.
         */
        fun isNewVersion(src: String, dst: String): Boolean {
            if (TextUtils.isEmpty(src) && TextUtils.isEmpty(dst)) {
                return false
            }

            // An empty src with a non-empty dst counts as an update.
            if (TextUtils.isEmpty(src)) {
                return true
            }
            val old_ver_node = src.split(".")
            val new_ver_node = dst.split(".")
            val node_num = Math.min(old_ver_node.size, new_ver_node.size)
            try {
                for (i in 0 until node_num) {
                    val old_ver_num = old_ver_node[i].trim().toIntOrNull() ?: 0
                    val new_ver_num = new_ver_node[i].trim().toIntOrNull() ?: 0
                    if (new_ver_num > old_ver_num) {
                        return true
                    }else if(new_ver_num < old_ver_num){
                        return false
                    }
                }

            } catch (e: Exception) {
                Log.w("bluetooth", e.message, e)
            }
            return false
        }

        fun loadRegionListData(context: Context): List<RegionItem> {
            // Reads the code.dat asset whole and parses it as a JSON array of RegionItem. A
            // missing asset or bad JSON throws to the caller.
            val inputStream = context.assets.open("code.dat")
            val jsonStr = FileUtils.stream2String(inputStream)
            val type = object : TypeToken<ArrayList<RegionItem>>() {}.type
            return Gson().fromJson(jsonStr, type)
        }

        /**
         * Weather type mapping: maps a weather icon code to a type from 1 to 5, 1 being the default
         */
        fun convertWeather(icon: Int):Int{
            // Branches are checked top to bottom, so 104 gives 2, 305 gives 3, and 100 falls
            // through to 1.
            return when(icon){
                104, 154, 500, 503, 504, in 507..515 -> {
                    2
                }
                in 300..318, 350, 351, 399 -> {
                    3
                }
                in 101..103, in 151..153 -> {
                    4
                }
                in 400..410, 456, 457, 499 -> {
                    5
                }
                else -> {
                    1
                }
            }
        }
    }
}
