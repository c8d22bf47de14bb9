/*
 * Holds the download url and version string parsed from a version-check JSON object.
 */
package com.mellavel.toothbrush_O1.pojo

import org.json.JSONObject

/**
 * app 版本检查
 */
class AppVersionResult : BaseRespData() {
    var url = ""
    var version = ""
    override fun fromJson(jsonObjOrArray: Any) {
        // Input that is not an object leaves both fields empty; getString throws JSONException if
        // either key is absent.
        if (jsonObjOrArray is JSONObject) {
            url = jsonObjOrArray.getString("url")
            version = jsonObjOrArray.getString("version")
        }
    }
}
