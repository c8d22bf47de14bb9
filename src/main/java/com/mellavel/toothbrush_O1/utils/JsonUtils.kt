/*
 * Wraps one JSONObject and reads typed fields from it, returning a zero or an empty string for a
 * missing key. The numeric getters also catch parse errors: they print the stack trace and return
 * zero rather than throw.
 */
package com.mellavel.toothbrush_O1.utils

import org.json.JSONException
import org.json.JSONObject

class JsonUtils(var jsonObject: JSONObject) {

    @Throws(JSONException::class)
    fun getJsonObjectString(key: String): String = if (jsonObject.has(key)) jsonObject.getString(key) else ""

    fun getJsonObjectInt(key: String): Int {
        return try {
            // Only trimmed, digits-only text is accepted, so " 12 " gives 12, while "-3" and "4.0"
            // give 0. A digit string too large for Int fails in toInt and is caught, also giving
            // 0.
            if (jsonObject.has(key) && jsonObject.getString(key).trim().isNotEmpty() && jsonObject.getString(
                    key
                ).trim().matches("[0-9]+".toRegex())
            ) jsonObject.getString(key).trim().toInt()
            else 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    fun getJsonObjectDouble(key: String): Double {
        return try {
            // getDouble can also convert numeric strings. A value that cannot be converted throws
            // and becomes 0.0.
            if (jsonObject.has(key)) jsonObject.getDouble(key) else 0.0
        } catch (e: Exception) {
            e.printStackTrace()
            0.0
        }
    }

    fun getJsonObjectLong(key: String): Long {
        return try {
            if (jsonObject.has(key)) jsonObject.getLong(key) else 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
}
