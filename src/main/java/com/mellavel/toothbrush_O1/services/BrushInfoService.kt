/*
 * Uploads toothbrush session records to a backend and fetches history, statistics, coverage and
 * brush-head data for a device serial number, passing results back through ResultCallBack. Each
 * method builds a JSONObject body, creates its own NetManager and posts it to one path. The reply
 * arrives as a raw string in an anonymous callback, which parses it and forwards it. The methods
 * that use BaseNetResponseData parse only when the code is 200 and a body exists, and forward null
 * otherwise. The Gson-based methods parse any non-null body whatever the code. Methods that read a
 * token return without a request or callback when GlobalHelper.getToken() gives null.
 */
package com.mellavel.toothbrush_O1.services

import com.mellavel.toothbrush_O1.GlobalHelper
import com.mellavel.toothbrush_O1.manager.NetManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BrushLiDuResult
import com.mellavel.toothbrush_O1.pojo.GetSycInfoResult
import com.mellavel.toothbrush_O1.pojo.SycInfoBasicResult
import com.mellavel.toothbrush_O1.pojo.SycInfoDateResult
import com.mellavel.toothbrush_O1.pojo.UpdateInfoResult
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.pojo.result.BrushCoverInfoResult
import com.mellavel.toothbrush_O1.pojo.result.BrushHeadInfoResult
import com.mellavel.toothbrush_O1.pojo.result.BrushHeadRemainResult
import com.mellavel.toothbrush_O1.utils.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

/**
 * Holds no state between calls, so its methods can be called in any order and each one uses a
 * fresh NetManager.
 */
class BrushInfoService : BaseService {
    /**
     * Uploads a batch of brushing sessions to /brush/upload as one request, with one JSON record
     * per list entry in list order. An empty list is still posted, with an empty data array.
     */
    fun updateInfo(
        sn: String,
        arrayList: java.util.ArrayList<UserBrushInfo>,
        callBack: ResultCallBack<BaseNetResponseData<UpdateInfoResult>>?
    ) {
        val manager = NetManager()
        val paramsArray = JSONArray()
        for (item in arrayList) {
            val jobj = JSONObject()
            jobj.put("startTime", item.time)
            jobj.put("brushingTime", item.brushLen)
            jobj.put("toothbrushHeadSn", item.brushHeadSn)
            // The head type is sent as its string form, not as a number.
            jobj.put("toothbrushHeadType", item.type.toString())
            jobj.put("remainingTime", item.brushLife.toInt())
            jobj.put("brushingCoverage", item.brushCover)
            jobj.put("brushingIntensityAverage", item.brushIntensityAvg)
            jobj.put("brushingSwingAverage", item.brushSwing)
            jobj.put("brushingCumulativeCalculu", item.brushDentalCalculus)
            // Temperature and coverage area are sent as fixed values rather than read from the
            // item.
            jobj.put("brushingTemperature", 0)
            jobj.put("brushingCoverageArea", "0")
            jobj.put("sn", sn)
            // createTime is read separately for each record, so records in one batch can carry
            // slightly different timestamps.
            jobj.put("createTime", System.currentTimeMillis())
            jobj.put("createTimeInterval", item.brushTimeInterval)
            paramsArray.put(jobj)
        }
        val params = JSONObject()
        params.put("data", paramsArray)
        // The serial number appears both inside every record and at the top level of the body.
        params.put("sn", sn)
        manager.post("/brush/upload", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                // Only a 200 reply with a body is parsed. fromJsonObject receives the reply and a
                // fresh UpdateInfoResult. Any other code, or a null body, forwards the code with a
                // null result.
                if (code == 200 && result != null) {
                    // A body that is not a JSON object makes this constructor throw JSONException
                    // inside the callback, so callBack is not reached.
                    val resultJson = JSONObject(result)
                    val responseObject = BaseNetResponseData<UpdateInfoResult>()
                    val data = UpdateInfoResult()
                    responseObject.fromJsonObject(resultJson, data)
                    callBack?.call(code, responseObject)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    /**
     * Posts only the serial number to /brush/last and reports the latest record, reshaped to look
     * like a list reply.
     */
    @Throws(JSONException::class)
    fun getLastSycInfo(
        sn: String,
        callBack: ResultCallBack<BaseNetResponseData<GetSycInfoResult>>?
    ) {
        val manager = NetManager()
        val params = JSONObject()

        params.put("sn", sn)
        manager.post("/brush/last", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    val resultJson = JSONObject(result)
                    // wrap the single record into an array so it parses like a list response
                    val dataOb = resultJson.get("data")
                    // get throws JSONException if data, code or success is absent from the reply.
                    // A JSON null data becomes a one-element array holding JSONObject.NULL.
                    val array = JSONArray()
                    array.put(dataOb)
                    // Only data, code and success are copied into the rebuilt object, so any other
                    // top-level field of the reply is dropped before parsing.
                    val newJson = JSONObject()
                    newJson.put("data", array)
                    newJson.put("code", resultJson.get("code"))
                    newJson.put("success", resultJson.get("success"))
                    val responseObject = BaseNetResponseData<GetSycInfoResult>()
                    responseObject.fromJsonObject(
                        newJson,
                        GetSycInfoResult()
                    )
                    callBack?.call(code, responseObject)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    /**
     * Requests one page of history, sending pageSize as size and pageIndex as current. With no
     * token the method returns before any request and the callback is never invoked.
     */
    fun getSycInfosByPage(
        sn: String,
        pageSize: Int,
        pageIndex: Int,
        callBack: ResultCallBack<BaseNetResponseData<GetSycInfoResult>>?
    ) {
        val token = GlobalHelper.getToken() ?: return
        val params = JSONObject()
        params.put("sn", sn)
        params.put("size", pageSize)
        params.put("current", pageIndex)
        Log.e("params", params.toString())
        val manager = NetManager()
        // The token travels as a request header named token, not in the body.
        manager.setHead(mapOf("token" to token))
        manager.post("/brush/page", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    Log.i("bluetooth", "home list response: $result")
                    val resultJson = JSONObject(result)
                    val responseObject = BaseNetResponseData<GetSycInfoResult>()
                    // replace the paged wrapper with its records list
                    val dataFormIn = resultJson.getJSONObject("data")
                    val records = dataFormIn.getJSONArray("records")
                    resultJson.put("data", records)
                    responseObject.fromJsonObject(
                        resultJson,
                        GetSycInfoResult()
                    )
                    callBack?.call(code, responseObject)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    /**
     * Downloads records between startDate and endData; endData is sent under the key endDate.
     * Unlike the paged query, no token header is set.
     */
    @Throws(JSONException::class)
    fun getSycInfos(
        sn: String,
        startDate: Long,
        endData: Long,
        callBack: ResultCallBack<BaseNetResponseData<GetSycInfoResult>>?
    ) {
        val date = Calendar.getInstance()
        date.add(Calendar.DAY_OF_WEEK, -1)
        val params = JSONObject()
        params.put("sn", sn)
        params.put("startDate", startDate)
        params.put("endDate", endData)
        Log.e("params", params.toString())
        val manager = NetManager()
        manager.post("/brush/download", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    val resultJson = JSONObject(result)
                    val responseObject = BaseNetResponseData<GetSycInfoResult>()
                    // The reply is parsed as it arrives, with no reshaping of data.
                    responseObject.fromJsonObject(
                        resultJson,
                        GetSycInfoResult()
                    )
                    callBack?.call(code, responseObject)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    /**
     * Posts sn, startTime and count to /brush/statistics/basic and parses the unchanged reply into
     * SycInfoBasicResult.
     */
    fun getSycInfoDetailBasic(
        sn: String,
        startTime: Long,
        count: Int,
        callBack: ResultCallBack<BaseNetResponseData<SycInfoBasicResult>>?
    ) {
        val params = JSONObject()
        params.put("sn", sn)
        params.put("startTime", startTime)
        params.put("count", count)
        Log.e("params", params.toString())
        val manager = NetManager()
        manager.post("/brush/statistics/basic", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    val resultJson = JSONObject(result)
                    val responseObject = BaseNetResponseData<SycInfoBasicResult>()
                    responseObject.fromJsonObject(
                        resultJson,
                        SycInfoBasicResult()
                    )
                    callBack?.call(code, responseObject)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    /**
     * Same body as getSycInfoDetailBasic, but it posts to the per-day average path and parses into
     * SycInfoDateResult.
     */
    fun getSycInfoDetailDay(
        sn: String,
        startTime: Long,
        count: Int,
        callBack: ResultCallBack<BaseNetResponseData<SycInfoDateResult>>?
    ) {
        val params = JSONObject()
        params.put("sn", sn)
        params.put("startTime", startTime)
        params.put("count", count)
        Log.e("params", params.toString())
        val manager = NetManager()
        manager.post("/brush/statistics/average/day", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    val resultJson = JSONObject(result)
                    val responseObject = BaseNetResponseData<SycInfoDateResult>()
                    responseObject.fromJsonObject(
                        resultJson,
                        SycInfoDateResult()
                    )
                    callBack?.call(code, responseObject)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    /**
     * Identical to getSycInfoDetailDay except for the path; both parse into SycInfoDateResult.
     */
    fun getSycInfoDetailMonth(
        sn: String,
        startTime: Long,
        count: Int,
        callBack: ResultCallBack<BaseNetResponseData<SycInfoDateResult>>?
    ) {
        val params = JSONObject()
        params.put("sn", sn)
        params.put("startTime", startTime)
        params.put("count", count)
        Log.e("params", params.toString())
        val manager = NetManager()
        manager.post("/brush/statistics/average/month", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    val resultJson = JSONObject(result)
                    val responseObject = BaseNetResponseData<SycInfoDateResult>()
                    responseObject.fromJsonObject(
                        resultJson,
                        SycInfoDateResult()
                    )
                    callBack?.call(code, responseObject)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    /**
     * Sends sn and startTime plus a type value, which is passed through as given without any range
     * check.
     */
    fun getLastLiDu(
        sn: String,
        type: Int,
        startTime: Long,
        callBack: ResultCallBack<BaseNetResponseData<BrushLiDuResult>>?
    ) {
        val params = JSONObject()
        params.put("sn", sn)
        params.put("type", type)
        params.put("startTime", startTime)
        val manager = NetManager()
        manager.post("/brush/last/lidu", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    val resultJson = JSONObject(result)
                    val responseObject = BaseNetResponseData<BrushLiDuResult>()
                    responseObject.fromJsonObject(
                        resultJson,
                        BrushLiDuResult()
                    )
                    callBack?.call(code, responseObject)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    /**
     * Requires a token and parses with Gson instead of BaseNetResponseData, so the callback
     * receives a BrushCoverInfoResult directly.
     */
    fun getBrushCoverData(
        sn: String,
        startDate: Long,
        endDate: Long,
        callback: ResultCallBack<BrushCoverInfoResult>?
    ) {
        val token = GlobalHelper.getToken() ?: return
        val params = JSONObject()
        params.put("sn", sn)
        params.put("startDate", startDate)
        params.put("endDate", endDate)
        val manager = NetManager()
        manager.setHead(mapOf("token" to token))
        manager.post("/brush/cover", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                // Only a null body short-circuits. The HTTP code is not checked, so a non-200 body
                // that still parses is delivered as a result along with its code.
                if (result == null) {
                    callback?.call(code, null)
                    return
                }
                val parsed = try {
                    // The TypeToken supplies the IntArray target type for the per-item parse
                    // below.
                    val listType = object : TypeToken<IntArray>() {}.type
                    val res = Gson().fromJson(result, BrushCoverInfoResult::class.java)
                    // Each item's b2 is parsed a second time with Gson as an int array and stored
                    // in item.data; for example, b2 holding [3,0,5] yields a data array of three
                    // ints. A failure on any single item turns the whole result into null through
                    // the catch below.
                    res.data?.let {
                        for (item in it) {
                            item.data = Gson().fromJson(item.b2, listType)
                        }
                    }
                    res
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                callback?.call(code, parsed)
            }
        })
    }

    /**
     * Posts only sn, with the token header, to /brush/head/info and parses the whole body with
     * Gson into BrushHeadInfoResult.
     */
    @Throws(JSONException::class)
    fun getBrushHeadInfo(sn: String, callback: ResultCallBack<BrushHeadInfoResult>?) {
        val token = GlobalHelper.getToken() ?: return
        val params = JSONObject()
        params.put("sn", sn)
        val manager = NetManager()
        manager.setHead(mapOf("token" to token))
        manager.post("/brush/head/info", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                if (result == null) {
                    callback?.call(code, null)
                    return
                }
                // Same contract as getBrushCoverData: the code is not checked, and a parse failure
                // gives null.
                val res = try {
                    Gson().fromJson(result, BrushHeadInfoResult::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                callback?.call(code, res)
            }
        })
    }

    /**
     * Same shape as getBrushHeadInfo, but it posts to /head/remaining/list, outside the /brush
     * prefix that the other paths share.
     */
    fun getBrushHeadRemain(sn: String, callback: ResultCallBack<BrushHeadRemainResult>?) {
        val token = GlobalHelper.getToken() ?: return
        val params = JSONObject()
        params.put("sn", sn)
        val manager = NetManager()
        manager.setHead(mapOf("token" to token))
        manager.post("/head/remaining/list", params, object : ResultCallBack<String>() {
            override fun call(code: Int, result: String?) {
                if (result == null) {
                    callback?.call(code, null)
                    return
                }
                // A null body and a failed parse both reach the callback as a null result, so the
                // result alone cannot tell the two apart.
                val res = try {
                    Gson().fromJson(result, BrushHeadRemainResult::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                callback?.call(code, res)
            }
        })
    }
}
