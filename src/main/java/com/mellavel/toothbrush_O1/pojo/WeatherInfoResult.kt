/*
 * Reads temp and icon from the nested now object; optInt gives 0 for absent keys, and non-object
 * input keeps prior values.
 */
package com.mellavel.toothbrush_O1.pojo

import org.json.JSONObject

class WeatherInfoResult : ResponseData {
    var temp: Int = 0
    var icon: Int = 0

    override fun fromJson(jsonObjOrArray: Any) {
        if (jsonObjOrArray !is JSONObject) return
        jsonObjOrArray.optJSONObject("now")?.run {
            temp = this.optInt("temp")
            icon = this.optInt("icon")
        }
    }
}
