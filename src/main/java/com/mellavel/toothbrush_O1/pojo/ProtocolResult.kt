/*
 * Reads title and content from a JSONObject. A missing key makes getString throw JSONException,
 * and input that is not an object leaves both fields unchanged.
 */
package com.mellavel.toothbrush_O1.pojo

import org.json.JSONException
import org.json.JSONObject

class ProtocolResult : BaseRespData() {
    var content: String = ""
    var title: String = ""


    @Throws(JSONException::class)
    override fun fromJson(jsonObjOrArray: Any) {
        if (jsonObjOrArray is JSONObject) {
            val data: JSONObject = jsonObjOrArray
            content = data.getString("content")
            title = data.getString("title")

        }
    }
}
