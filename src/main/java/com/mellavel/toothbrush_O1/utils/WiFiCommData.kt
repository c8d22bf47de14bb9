/*
 * Keeps an in-memory table of WiFiBrushInfo keyed by serial number. Saving the same serial again
 * replaces its entry, and looking up an unknown serial returns null.
 */
package com.mellavel.toothbrush_O1.utils

import com.mellavel.toothbrush_O1.pojo.result.WiFiBrushInfo

object WiFiCommData {
    private val mWiFiBrushMap: HashMap<String, WiFiBrushInfo> = HashMap()

    fun saveWiFiBrushInfo(sn : String, info: WiFiBrushInfo) {
        mWiFiBrushMap[sn] = info
    }

    fun removeWiFiBrushInfo(sn: String) {
        mWiFiBrushMap.remove(sn)
    }

    fun getWiFiBrushInfo(sn : String) : WiFiBrushInfo?{
        return mWiFiBrushMap[sn]
    }
}
