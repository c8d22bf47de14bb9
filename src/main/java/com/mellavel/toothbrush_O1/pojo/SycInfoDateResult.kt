/*
 * Parses a flat JSON array into SycInfoBasic items via Gson; non-array input leaves datas
 * unchanged, and absent or null-parsing entries are skipped.
 */
package com.mellavel.toothbrush_O1.pojo

import com.google.gson.Gson
import org.json.JSONArray

class SycInfoDateResult : BaseRespData() {
    var datas = ArrayList<SycInfoBasic>()
    override fun fromJson(jsonObjOrArray: Any) {
        if (jsonObjOrArray !is JSONArray) return
        datas.clear()
        for (i in 0 until jsonObjOrArray.length()) {
            val value = jsonObjOrArray.opt(i)
            if (value!=null){
                val sycInfo = Gson().fromJson(value.toString(), SycInfoBasic::class.java)
                if (sycInfo!=null) datas.add(sycInfo)
            }
        }
    }
}
