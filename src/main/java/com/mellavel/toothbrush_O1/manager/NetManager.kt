/*
 * Sends HTTP POST requests asynchronously with OkHttp and reports results through ResultCallBack.
 * Every overload (JSON array, JSON object, string map, file upload) builds a RequestBody and
 * passes it to the RequestBody post. That method resolves relative paths against the current
 * region domain, adds the stored, token and language headers, and enqueues the call. Replies with
 * a token-invalid code go to TokenHelper's handler instead of the caller. The latest call is kept
 * so cancel can abort it.
 */
package com.mellavel.toothbrush_O1.manager

import android.os.Handler
import android.os.Looper
import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.GlobalHelper
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.utils.Log
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class NetManager{
    companion object {
        const val ACTION = "/evo/api"
    }

    val BASE_URL = "http://203.0.113.10:8099/evo/api/"

    /**
     * Extra headers added to every later request; setHead merges, so repeated keys are overwritten
     * and nothing is ever removed.
     */
    var mHead: HashMap<String, String> = HashMap()
    /**
     * Holds only the latest enqueued call; each post replaces it, so cancel reaches just that one.
     */
    var mCall: Call? = null

    fun setHead(map: Map<String, String>){
        mHead.putAll(map)
    }

    /**
     * The callback gets 200 with the raw body on a 2xx reply. It gets -1 synchronously on the
     * caller's thread when no domain is set. It gets -1 on the main thread for a network failure
     * or a non-2xx status. It gets -2 if reading the body throws.
     */
    fun post(urlStr: String, body: RequestBody, callBack: ResultCallBack<in String>?){

        val mOkHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .pingInterval(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        var urlPath = urlStr
        // Stripping a leading slash lets "/http..." count as absolute below; relative paths get
        // the slash back afterwards.
        if (urlPath.startsWith("/")){
            urlPath = urlPath.substring(1)
        }
        val domain = GApplication.instance().getRegionItem()?.domain
        // Relative paths need a domain; absolute URLs pass through even when no region is set.
        if (domain.isNullOrBlank() && !urlPath.toLowerCase().startsWith("http")) {
            callBack?.call(-1, "base url is empty")
            return

        }

        // relative paths are resolved against the region domain
        if (!urlPath.toLowerCase().startsWith("http")) {
            if (!urlPath.startsWith("/")) {
                urlPath = "/$urlPath"
            }
            if (domain != null) {
                urlPath = if (domain.startsWith("http")) {
                    "$domain$ACTION$urlPath"
                } else {
                    "http://$domain$ACTION$urlPath"
                }
            }
        }
        val reqBuild = Request.Builder()
            .url(urlPath)
            .addHeader("Connection", "close")
        for (item in mHead) {
            reqBuild.addHeader(item.key, item.value)
        }
        val token = GlobalHelper.getToken()
        if(!token.isNullOrBlank()){
            reqBuild.addHeader("token", token)
        }
        val languageType = GApplication.instance().getLanguageTypeText()
        reqBuild.addHeader("lang", languageType)

        val request = reqBuild.post(body).build()
        mCall = mOkHttpClient.newCall(request)
        mCall!!.enqueue(object: Callback{
            override fun onFailure(call: Call, e: IOException) {
                Log.e("des", "onFailure "+ e.message)
                Handler(Looper.getMainLooper()).post{
                    callBack?.call(-1, null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // The body is read here on the OkHttp thread, and only the resulting string is
                    // handed to the main thread.
                    val respString = response.body?.string()
                    Handler(Looper.getMainLooper()).post{
                        if (response.isSuccessful){
// ======================= 处理统一返回code的 处理。
                            try {
                                val result = Gson().fromJson(respString, BaseResult::class.java)
                                //token 失效
                                if ("101" == result.code || "102" == result.code || "2051" == result.code) {
                                    Log.w("bluetooth", "result code is valid: ${result.code}")
                                    TokenHelper.getInvalidTokenCallback()?.invoke()
                                    return@post
                                }
                            }catch (e: Exception){
                                Log.w("net", e.message, e)
                            }

                            Log.e("netResponse", "[$urlPath]:$respString")
                            callBack?.call(200, respString)
                        }
                        else{
                            Log.e("des", "onFailure "+ response.code)
                            callBack?.call(-1, null)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    callBack?.call(-2, null)
                }
            }
        })
    }

    fun post(urlStr: String, jsonArray: JSONArray, callBack: ResultCallBack<in String>?){
        val typeJson = "application/json;charset=utf-8".toMediaTypeOrNull()
        val body = jsonArray.toString().toRequestBody(typeJson)
        post(urlStr, body, callBack)
    }

    fun post(urlStr: String, jsonObject: JSONObject, callBack: ResultCallBack<in String>?){
        val typeJson = "application/json;charset=utf-8".toMediaTypeOrNull()
        val body = jsonObject.toString().toRequestBody(typeJson)
        post(urlStr, body, callBack)
    }

    /**
     * JSONObject.put with a null value drops that key, so null entries are left out of the body.
     */
    fun post(urlStr: String, params: Map<String, String?>, callBack: ResultCallBack<in String>?){
        val json = JSONObject()
        for(item in params){
            json.put(item.key, item.value)
        }
        post(urlStr, json, callBack)
    }

    fun upload(url: String, file: File, callBack: ResultCallBack<in String>?){
        val body = MultipartBody.Builder()
            .addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
            .build()
        post(url, body, callBack)
    }

    /**
     * OkHttp reports cancellation through onFailure, so the callback still receives -1.
     */
    fun cancel() {
        mCall?.cancel()
    }
}
