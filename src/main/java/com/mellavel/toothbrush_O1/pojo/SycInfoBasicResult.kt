/*
 * Turns a JSON array of arrays into a list of lists of SycInfoBasic, keeping the outer grouping.
 * Non-array input leaves datas untouched; otherwise datas is cleared first.
 */
package com.mellavel.toothbrush_O1.pojo

import com.google.gson.Gson
import org.json.JSONArray

class SycInfoBasicResult : BaseRespData() {
    var datas = ArrayList<ArrayList<SycInfoBasic>>()
    override fun fromJson(jsonObjOrArray: Any) {
        if (jsonObjOrArray !is JSONArray) return
        datas.clear()
        for (i in 0 until jsonObjOrArray.length()) {
            val basics = jsonObjOrArray.getJSONArray(i)
            val infoList = ArrayList<SycInfoBasic>().also { datas.add(it) }
            for (k in 0 until basics.length()) {
                val jo = basics.getJSONObject(k)
                infoList.add(Gson().fromJson(jo.toString(), SycInfoBasic::class.java))
            }
        }
    }
}
