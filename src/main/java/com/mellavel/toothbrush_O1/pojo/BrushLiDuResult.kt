/*
 * Reads a start time, an av value and a b1 series from a JSON object; b1 is decoded with Gson into
 * data.
 */
package com.mellavel.toothbrush_O1.pojo

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class BrushLiDuResult : BaseRespData() {
    override fun fromJson(jsonObjOrArray: Any) {
        // Input that is not an object leaves every field unchanged.
        if (jsonObjOrArray !is JSONObject) return
        startTime = jsonObjOrArray.optLong("startTime")
        av = jsonObjOrArray.optDouble("av")
        // b1 holds JSON text, so "[1.5,2.0]" gives two doubles. An absent b1 yields "", Gson
        // returns null, and data keeps its previous value.
        jsonObjOrArray.optString("b1").apply {
            Gson().fromJson<DoubleArray>(
                this, object : TypeToken<DoubleArray>() {
                }.type
            )?.apply {
                data = this

            }
        }
    }

    var startTime = 0L
    var data = doubleArrayOf()
    var av = 0.0
}
