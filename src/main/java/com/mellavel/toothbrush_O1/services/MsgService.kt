/*
 * Fetches the message list and marks all messages read by posting to two server endpoints, sending
 * the stored token as a "token" header, and parses each JSON reply into a BaseNetResponseData
 * handed to the caller's callback. Each call builds its own NetManager, so header state is not
 * shared between requests. When no token is stored, both methods return at once and the callback
 * is never invoked.
 */
package com.mellavel.toothbrush_O1.services

import com.mellavel.toothbrush_O1.GlobalHelper
import com.mellavel.toothbrush_O1.manager.NetManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BaseRespData
import com.mellavel.toothbrush_O1.pojo.MsgInfoResult
import org.json.JSONObject

class MsgService : BaseService {
    fun list(callBack: ResultCallBack<BaseNetResponseData<MsgInfoResult>>?) {
        // With no token the method returns silently, so a caller waiting on callBack gets no
        // result at all.
        val token = GlobalHelper.getToken()?:return
        val netManager = NetManager()
        val head = mapOf(Pair("token", token))
        netManager.setHead(head)
        netManager.post("/message/list", mapOf(), object: ResultCallBack<String>(){
            override fun call(code: Int, res: String?) {
                // A non-200 status or a missing body is passed on as the status code with null
                // data, so null data means the request itself failed.
                if(code != 200 || res == null) {
                    callBack?.call(code, null)
                    return;
                }

                // A body that is not a JSON object makes the JSONObject constructor throw
                // JSONException inside this callback.
                val resp = JSONObject(res)
                val v = BaseNetResponseData<MsgInfoResult>()
                v.fromJsonObject(resp, MsgInfoResult())
                callBack?.call(code, v)
            }
        })
    }

    fun readAll(callBack: ResultCallBack<BaseNetResponseData<BaseRespData>>?) {
        val token = GlobalHelper.getToken()?:return
        val netManager = NetManager()
        val head = mapOf(Pair("token", token))
        netManager.setHead(head)
        netManager.post("/message/read/all", mapOf(), object: ResultCallBack<String>(){
            override fun call(code: Int, res: String?) {
                if(code != 200 || res == null) {
                    callBack?.call(code, null)
                    return;
                }

                val resp = JSONObject(res)
                val v = BaseNetResponseData<BaseRespData>()
                v.fromJsonObject(resp, null)
                callBack?.call(code, v)
            }
        })
    }

}
