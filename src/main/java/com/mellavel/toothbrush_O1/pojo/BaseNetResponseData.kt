/*
 * Parses the common envelope of a network reply (code, success flag and message) and then hands
 * the "data" payload to a ResponseData the caller supplies. The caller passes an empty payload
 * object, and fromJsonObject fills it through fromJson before storing it in data. The raw payload,
 * whether object or array, is kept in dataJson. Keys that are absent leave the matching field at
 * its default.
 */
package com.mellavel.toothbrush_O1.pojo

import org.json.JSONArray
import org.json.JSONObject

/**
 * 网络请求之后，返回的 JSON 对象
 */
class BaseNetResponseData<T : ResponseData?> {
    var code = ""
    var success = false
    var msg = ""
    var data: T? = null
    var dataJson: Any? = null
    fun fromJsonObject(jsonObject: JSONObject, data: T?) {
        if (jsonObject.has("code")) {
            code = jsonObject["code"].toString()
        }
        if (jsonObject.has("success")) {
            val successRes = jsonObject["success"]
            // A string value counts as success only when it equals "success". Any non-string value
            // is cast to Boolean, so a number here throws ClassCastException.
            if (successRes is String) {
                success = successRes == "success"
            } else {
                success = successRes as Boolean
            }
        }
        if (jsonObject.has("message")) {
            msg = jsonObject["message"].toString()
        }
        // When data is null, the payload is skipped entirely and both data and dataJson stay null.
        if (null != data) {
                if (jsonObject.has("data")) {
                     jsonObject["data"].apply {
                         dataJson = this
                         if (this is JSONObject) {
                             data.fromJson(this)
                         } else if (this is JSONArray) {
                             val json = this as JSONArray
                             data.fromJson(json)
                         }
                     }
                // Assigned whenever the "data" key exists, even when its value is neither an
                // object nor an array and fromJson was never called.
                this@BaseNetResponseData.data = data
            }
        }
    }
}
