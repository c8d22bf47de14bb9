/*
 * Holds one answer text, read from the "answer" field of a JSON object through JsonUtils.
 */
package com.mellavel.toothbrush_O1.pojo

import com.mellavel.toothbrush_O1.utils.JsonUtils
import org.json.JSONObject

class Answer : ResponseData {
    var answer: String = ""
    override fun fromJson(jsonObjOrArray: Any) {
        // The input must be a JSONObject; a JSONArray passed here throws ClassCastException.
        JsonUtils(jsonObjOrArray as JSONObject).apply {
            answer = getJsonObjectString("answer")
        }
    }
}
