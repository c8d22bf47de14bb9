/*
 * Fills datas from a JSON array by converting each element to a MsgInfo with Gson.
 */
package com.mellavel.toothbrush_O1.pojo

import com.google.gson.Gson

import org.json.JSONArray

class MsgInfoResult : BaseRespData() {

    var datas = arrayListOf<MsgInfo>()


    override fun fromJson(jsonObjOrArray: Any) {
        if (jsonObjOrArray is JSONArray) {
            // The list is cleared only for array input, so each array replaces the earlier result,
            // while any other input leaves it unchanged.
            datas.clear()
            val arr: JSONArray = jsonObjOrArray
            for (i in 0 until arr.length()) {
                val info = arr.opt(i)
                if (info != null) {
                    val msgInfo = Gson().fromJson<MsgInfo>(info.toString(), MsgInfo::class.java)
                    // A JSON null element turns into the text "null", which Gson maps to null, so
                    // that element is skipped.
                    msgInfo?.let { datas.add(msgInfo) }
                }
            }
        }
    }
}
