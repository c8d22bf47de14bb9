/*
 * Handles app-level requests: a version check that sends the installed versionName with type
 * "android", and a lookup of protocol text by type and language. Each call creates its own
 * NetManager without keeping it and posts with no token header. On HTTP 200 with a body it parses
 * the JSON into BaseNetResponseData of the matching result type; any other outcome passes null to
 * the callback.
 */
package com.mellavel.toothbrush_O1.services

import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.manager.NetManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.AppVersionResult
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.ProtocolResult
import org.json.JSONObject

class AppService : BaseService {
    fun checkVersion(callBack: ResultCallBack<BaseNetResponseData<AppVersionResult>>?) {
        // GApplication.application is force-unwrapped, so calling this before it is set throws;
        // getPackageInfo with flags 0 is only used to read this app's versionName.
        val pm = GApplication.application!!.packageManager
        val packageInfo =
            pm.getPackageInfo(GApplication.application!!.packageName, 0)
        NetManager().post(
            "/app/check", mapOf(
                "version" to packageInfo.versionName,
                "type" to "android"
            ), object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)
                        val data: BaseNetResponseData<AppVersionResult> =
                            BaseNetResponseData<AppVersionResult>()
                        data.fromJsonObject(jsonObject, AppVersionResult())
                        callBack?.call(code, data)
                    } else {
                        callBack?.call(code, null)
                    }
                }
            }
        )
    }

    fun protocol(
        url: String,
        type: String,
        language: String,
        callBack: ResultCallBack<BaseNetResponseData<ProtocolResult>>?
    ) {
        // Unlike checkVersion, which passes a bare path, the endpoint here is url with
        // "/protocol/by" appended, so the caller chooses the base.
        NetManager().post(
            "$url/protocol/by",
            mapOf("type" to type, "language" to language),
            object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val jsonObject = JSONObject(result)
                        val data: BaseNetResponseData<ProtocolResult> =
                            BaseNetResponseData<ProtocolResult>()
                        data.fromJsonObject(jsonObject, ProtocolResult())
                        callBack?.call(code, data)
                    } else {
                        callBack?.call(code, null)
                    }
                }
            }
        )
    }
}
