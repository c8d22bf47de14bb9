/*
 * Appends one DeviceInfo, decoded with Gson, for each element of a JSON array; input that is not
 * an array is ignored.
 */
package com.mellavel.toothbrush_O1.pojo

import com.google.gson.Gson
import org.json.JSONArray

class DeviceInfoResult : BaseRespData() {

    var datas: ArrayList<DeviceInfo> = ArrayList<DeviceInfo>()

    /**
     * datas is not cleared first, so calling fromJson twice on the same object keeps the entries
     * from both calls.
     */
    override fun fromJson(jsonObjOrArray: Any) {
        if (jsonObjOrArray !is JSONArray) return
        jsonObjOrArray.also {
            val array = it as JSONArray
            for (i in 0 until array.length()) {
                val dataJson = array.opt(i).toString()
                val search = Gson().fromJson<DeviceInfo>(dataJson, DeviceInfo::class.java)
                datas.add(search)
            }
        }
    }
}
