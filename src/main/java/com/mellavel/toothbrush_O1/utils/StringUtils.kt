/*
 * Left-pads v by inserting apendStr minLen minus v.length times, e.g. ("7", 3, "0") gives "007".
 */
package com.mellavel.toothbrush_O1.utils

object StringUtils {
    fun addPreNum(v: String, minLen: Int, apendStr: String): String = let {
        val len = minLen - v.length
        val sb = StringBuilder(v)
        if (len < 1) {
            return v
        }
        for (i in 0 until len) {
            sb.insert(0, apendStr)
        }
        sb.toString()
    }
}
