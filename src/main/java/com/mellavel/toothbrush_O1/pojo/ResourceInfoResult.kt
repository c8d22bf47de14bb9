/*
 * Fills a ResourceInfo from a JSON object's code, lang, name and url keys.
 */
package com.mellavel.toothbrush_O1.pojo

import com.mellavel.toothbrush_O1.utils.JsonUtils

import org.json.JSONObject

class ResourceInfoResult : BaseRespData() {
    var data = ResourceInfo()
    /**
     * Input that is not a JSONObject is ignored silently, leaving data at its empty defaults.
     */
    override fun fromJson(jsonObjOrArray: Any) {
        if(jsonObjOrArray is JSONObject){
            data.code = JsonUtils(jsonObjOrArray).getJsonObjectString("code")
            data.lang = JsonUtils(jsonObjOrArray).getJsonObjectString("lang")
            data.name = JsonUtils(jsonObjOrArray).getJsonObjectString("name")
            data.url = JsonUtils(jsonObjOrArray).getJsonObjectString("url")
        }
    }
}
