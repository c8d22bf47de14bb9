/*
 * Wraps the question and answer endpoints. Each method builds a fresh NetManager, stores it in
 * netManager and posts form values. When the reply is HTTP 200 with a body, it parses the JSON and
 * hands the result to the caller's callback. Parsing goes through
 * BaseNetResponseData.fromJsonObject with an empty instance of the expected item type. Any other
 * code or a null body gives null, or false with the network error text for recordYjs. Methods
 * needing a token read it first and send it as a "token" header; with no token they return at once
 * and never call the callback.
 */
package com.mellavel.toothbrush_O1.services

import android.content.Context
import com.mellavel.toothbrush_O1.GlobalHelper
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.NetManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.Answer
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.QuestionResp
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import org.json.JSONObject

class AnsService : BaseService {
    /**
     * Holds only the NetManager of the latest call, since every method replaces it before posting.
     */
    var netManager: NetManager? = null
    fun questionList(callBack: ResultCallBack<BaseNetResponseData<QuestionResp>>?) {
        netManager = NetManager()
        // Posts an empty parameter map and sets no token header.
        netManager!!.post("/question/list", mapOf(), object : ResultCallBack<String?>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    // JSONObject throws JSONException here if a 200 body is not valid JSON, and
                    // every method below parses the same way.
                    val jsonObject = JSONObject(result)
                    val data: BaseNetResponseData<QuestionResp> = BaseNetResponseData<QuestionResp>()
                    // An empty QuestionResp goes to fromJsonObject with the parsed JSON; the other
                    // methods repeat this with Answer or VoidResult.
                    data.fromJsonObject(jsonObject, QuestionResp())
                    callBack?.call(code, data)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    fun getAnswerList(callBack: ResultCallBack<BaseNetResponseData<Answer>>?) {
        netManager = NetManager()
        // The serial is read from BLeService.sn at call time, and no token header is set for this
        // request.
        netManager!!.post("/question/search", mapOf("sn" to BLeService.sn), object : ResultCallBack<String?>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    val jsonObject = JSONObject(result)
                    val data: BaseNetResponseData<Answer> = BaseNetResponseData<Answer>()
                    data.fromJsonObject(jsonObject, Answer())
                    callBack?.call(code, data)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    fun answer(answer: String, callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        // With no token the request is never sent and callBack receives nothing, not even null.
        val token = GlobalHelper.getToken() ?: return
        netManager = NetManager()
        netManager!!.setHead(mapOf("token" to token))
        // Sends the answer text together with the current BLeService.sn, with the token header set
        // above.
        netManager!!.post("/question/feedback", mapOf("answer" to answer, "sn" to BLeService.sn), object : ResultCallBack<String?>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    val jsonObject = JSONObject(result)
                    val data: BaseNetResponseData<VoidResult> = BaseNetResponseData()
                    data.fromJsonObject(jsonObject, VoidResult())
                    callBack?.call(code, data)
                } else {
                    callBack?.call(code, null)
                }
            }
        })
    }

    /**
     * Only the "data" array is read. A 200 response without it passes null to callBack.
     * Example: {"data":[2,0,5]} gives [2, 0, 5].
     */
    fun getYjsDataDetail(sn: String, callBack: (yjsData: MutableList<Int>?) -> Unit) {
        val token = GlobalHelper.getToken() ?: return
        netManager = NetManager()
        netManager!!.setHead(mapOf("token" to token))
        netManager!!.post("/question/degrees", mapOf("sn" to sn), object : ResultCallBack<String?>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    val jsonObject = JSONObject(result)
                    val data = jsonObject.optJSONArray("data")
                    if (data == null) {
                        callBack.invoke(null)
                        return
                    }
                    val yjsData: MutableList<Int> = mutableListOf()
                    data.let {
                        // getInt throws if an element cannot be read as an int, so such an array
                        // ends in an exception rather than a partial list.
                        for (i in 0 until it.length()) {
                            yjsData.add(it.getInt(i))
                        }
                    }
                    callBack.invoke(yjsData)
                } else {
                    callBack.invoke(null)
                }
            }
        })
    }

    fun recordYjs(context: Context, sn: String, recordDate: String, callBack: (success: Boolean, msg: String?) -> Unit) {
        val token = GlobalHelper.getToken() ?: return
        netManager = NetManager()
        netManager!!.setHead(mapOf("token" to token))
        netManager!!.post("/question/record", mapOf("sn" to sn, "recordDate" to recordDate), object : ResultCallBack<String?>() {
            override fun call(code: Int, result: String?) {
                if (code == 200 && result != null) {
                    val jsonObject = JSONObject(result)
                    val data: BaseNetResponseData<VoidResult> = BaseNetResponseData()
                    data.fromJsonObject(jsonObject, VoidResult())
                    // Success is whatever RespChecker decides from the code and parsed data; msg
                    // is the server's msg even when that check fails.
                    callBack.invoke(
                        RespChecker(context, code, data).checkResult(), data.msg)
                } else {
                    // A non-200 code or a null body reports failure with the localized net_error
                    // text instead of a server message.
                    callBack.invoke(
                        false, context.getString(R.string.net_error))
                }
            }
        })
    }
}
