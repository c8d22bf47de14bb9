/*
 * Reads a single status string from a JSON object response.
 */
package com.mellavel.toothbrush_O1.pojo

import com.mellavel.toothbrush_O1.utils.JsonUtils

import org.json.JSONObject

class StatusResult : BaseRespData() {

    var status = ""

    override fun fromJson(jsonObjOrArray: Any) {
        // Input that is not a JSONObject throws ClassCastException here.
        jsonObjOrArray as JSONObject
        status = JsonUtils(jsonObjOrArray).getJsonObjectString("status")
    }
}
