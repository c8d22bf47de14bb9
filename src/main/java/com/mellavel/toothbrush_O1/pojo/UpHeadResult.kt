/*
 * Reads head and headPath from a JSON object; non-object input or a missing key throws.
 */
package com.mellavel.toothbrush_O1.pojo

import org.json.JSONObject

class UpHeadResult : ResponseData {

    var head: String = ""
    var headPath: String = ""

    override fun fromJson(jsonObjOrArray: Any) {
        val jsonObj = jsonObjOrArray as JSONObject
        head = jsonObj.getString("head")
        headPath = jsonObj.getString("headPath")
    }
}
