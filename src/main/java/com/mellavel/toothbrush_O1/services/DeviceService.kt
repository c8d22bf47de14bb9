/*
 * Wraps a set of device-related server endpoints. Each method reads the stored token and builds a
 * small JSON body, usually just the device sn, then posts it through a new NetManager with the
 * token as a header and answers through an optional callback. On code 200 with a body, the text is
 * parsed into a BaseNetResponseData whose payload type depends on the method. Any other code, or a
 * null body, reaches the callback as that code with a null result. The methods share no state and
 * can be called in any order, but each needs a token: without one it returns before sending and
 * never calls back.
 */
package com.mellavel.toothbrush_O1.services

import com.mellavel.toothbrush_O1.GlobalHelper
import com.mellavel.toothbrush_O1.manager.NetManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DeviceInfoResult
import com.mellavel.toothbrush_O1.pojo.PeriodHealthData
import com.mellavel.toothbrush_O1.pojo.StatusResult
import com.mellavel.toothbrush_O1.pojo.VoidResult

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields; every request builds its own NetManager and sets the token header on that
 * instance alone.
 */
class  DeviceService:BaseService {
    /**
     * Sends an empty JSON object, so the request carries only the token header; the reply is
     * parsed with a DeviceInfoResult payload.
     */
    fun getBindDevices(callBack: ResultCallBack<BaseNetResponseData<DeviceInfoResult>>?){
        // A null token ends the call here, so no request is sent and callBack is never invoked; a
        // caller waiting on the callback gets nothing.
        val token=GlobalHelper.getToken()?:return
        val net= NetManager()
        val j=JSONObject()
        net.setHead(mapOf("token" to token))
        net.post(
            "/user/relation/list",
            j,object : ResultCallBack<String>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200) {
                        result?.let { s ->
                            val data= BaseNetResponseData<DeviceInfoResult>()
                            // A fresh DeviceInfoResult instance is passed along with the parsed
                            // text, which gives fromJsonObject a concrete payload object at
                            // runtime, where the type argument alone is erased.
                            data.fromJsonObject(JSONObject(s), DeviceInfoResult())
                            callBack?.call(code, data)
                        }?:let {
                            callBack?.call(code, null)
                        }
                    } else {
                        callBack?.call(code, null)
                    }

                }
            })

    }
    /**
     * Sends the sn with year stored under the key age, not year as in bindDevices; the reply
     * carries only a VoidResult payload.
     */
    fun setAge(sn:String,year:Int,callback: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        val token=GlobalHelper.getToken()?:return
        val j=JSONObject()
        j.put("sn",sn)
        j.put("age",year)
        val net=NetManager()
        net.setHead(mapOf("token" to token))
        net.post(
            "/device/set/age",
            j,object : ResultCallBack<String>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200) {
                        result?.let { s ->
                            val data= BaseNetResponseData<VoidResult>().also {
                                it.fromJsonObject(JSONObject(s), VoidResult())
                            }
                            callback?.call(code, data)
                        }?:let {
                            callback?.call(code, null)
                        }
                    } else {
                        callback?.call(code, null)
                    }

                }
            })
    }

    /**
     * Passes null for year and mac, so the body omits year and the MAC falls back to the connected
     * BLE address.
     */
    fun bindDevices(sn:String,nick:String,type:String,callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        bindDevices(sn, nick, type, null,null, callBack)
    }
    fun bindDevices(sn:String,nick:String,type:String,year:Int?,mac:String?,callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?){
        val token=GlobalHelper.getToken()?:return
        val net= NetManager()
        val j=JSONObject()
        j.put("sn",sn)
        // When mac is null, BLeService.connectedAdddress is used instead. The !! makes a held
        // address a precondition: with none, a NullPointerException is thrown here, before any
        // request is sent.
        j.put("mac",mac?:BLeService.connectedAdddress!!)
        j.put("nick",nick)
        j.put("type",type)
        // The year key is added only when a value is given, so it is absent rather than null. For
        // example, year=5 adds "year":5 and year=null leaves the body as sn, mac, nick and type.
        year?.let {
            j.put("year",it)
        }
        net.setHead(mapOf("token" to token))
        net.post(
            "/user/relation/add",
            j,object : ResultCallBack<String>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200) {
                        result?.let { s ->
                            val data= BaseNetResponseData<VoidResult>()
                            data.fromJsonObject(JSONObject(s), VoidResult())
                            callBack?.call(code, data)
                        }?:let {
                            callBack?.call(code, null)
                        }
                    } else {
                        callBack?.call(code, null)
                    }

                }
            })

    }




    /**
     * Deletes the relation for one sn. The callback is invoked inside also, right after parsing,
     * with the parsed wrapper itself.
     */
    fun delDevices(sn:String,callBack: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        val token=GlobalHelper.getToken()?:return
        val net= NetManager()
        val j=JSONObject()
        j.put("sn",sn)
          net.setHead(mapOf("token" to token))
        net.post(
            "/user/relation/delete",
            j,object : ResultCallBack<String>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200) {
                        result?.let { s ->
                            BaseNetResponseData<VoidResult>().also {
                                it.fromJsonObject(JSONObject(s), VoidResult())
                                callBack?.call(code, it)
                            }

                        }?:let {
                            callBack?.call(code, null)
                        }
                    } else {
                        callBack?.call(code, null)
                    }

                }
            })

    }


    /**
     * 查询 yjs 状态
     */
    fun getYjsStatus(sn:String,callback:ResultCallBack<String>?){
        // Unlike the other calls, this one hands the callback only the status string from a
        // StatusResult payload, not the whole response wrapper.
        val token=GlobalHelper.getToken()?:return
        val j=JSONObject()
        j.put("sn",sn)
          val net=NetManager()
        net.setHead(mapOf("token" to token))
        net.post(
            "device/yjs/status",
            j,object : ResultCallBack<String>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200) {
                        result?.let { s ->
                            BaseNetResponseData<StatusResult>().also {
                                it.fromJsonObject(JSONObject(s), StatusResult())
                                // A 200 reply whose parsed data is null yields a null status, so a
                                // caller can tell it apart from a failed request only by the code.
                                it.data?.let { data ->
                                    callback?.call(code, data.status)
                                }?:let {
                                    callback?.call(code, null)
                                }
                            }

                        }?:let {
                            callback?.call(code, null)
                        }
                    } else {
                        callback?.call(code, null)
                    }

                }
            })
    }

    /**
     * 查询 dym 状态
     */
    fun getDymStatus(sn:String,callback:ResultCallBack<String>?){
        // Follows the same flow as getYjsStatus against the dym status endpoint, delivering either
        // the status string or null.
        val token=GlobalHelper.getToken()?:return
        val j=JSONObject()
        j.put("sn",sn)
          val net=NetManager()
        net.setHead(mapOf("token" to token))
        net.post(
            "device/dym/status",
            j,object : ResultCallBack<String>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200) {
                        result?.let { s ->
                            BaseNetResponseData<StatusResult>().also {
                                it.fromJsonObject(JSONObject(s), StatusResult())
                                // A null data object here gives code 200 with a null status, as in
                                // getYjsStatus.
                                it.data?.let { data->
                                    callback?.call(code, data.status)
                                }?:let {
                                    callback?.call(code, null)
                                }
                            }
                        }?:let {
                            callback?.call(code, null)
                        }
                    } else {
                        callback?.call(code, null)
                    }

                }
            })
    }



    /**
     * isOpen picks the endpoint: true posts to device/yjs/on and false to device/yjs/off, both
     * with the same sn body.
     */
    fun changeYjsStatus(isOpen:Boolean,sn:String,callback: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        val token=GlobalHelper.getToken()?:return
        val j=JSONObject()
        j.put("sn",sn)
          val net=NetManager()
        net.setHead(mapOf("token" to token))
        net.post(
            "device/yjs/${if (isOpen)"on" else "off"}",
            j,object : ResultCallBack<String>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200) {
                        result?.let { s ->
                            val data= BaseNetResponseData<VoidResult>()
                            data.fromJsonObject(JSONObject(s), VoidResult())
                            callback?.call(code, data)

                        }?:let {
                            callback?.call(code, null)
                        }
                    } else {
                        callback?.call(code, null)
                    }

                }
            })
    }

    /**
     * Mirrors changeYjsStatus for dym; for example, isOpen=false posts to device/dym/off.
     */
    fun changeDymStatus(isOpen:Boolean,sn:String,callback: ResultCallBack<BaseNetResponseData<VoidResult>>?) {
        val token=GlobalHelper.getToken()?:return
        val j=JSONObject()
        j.put("sn",sn)
          val net=NetManager()
        net.setHead(mapOf("token" to token))
        net.post(
            "device/dym/${if (isOpen)"on" else "off"}",
            j,object : ResultCallBack<String>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200) {
                        result?.let { s ->

                            val data= BaseNetResponseData<VoidResult>()
                            data.fromJsonObject(JSONObject(s), VoidResult())
                            callback?.call(code, data)

                        }?:let {
                            callback?.call(code, null)
                        }
                    } else {
                        callback?.call(code, null)
                    }

                }
            })
    }

    /**
     * 获取经期健康数据
     */
    @Throws(JSONException::class)
    fun getPeriodHealthData(sn:String,callback: ResultCallBack<BaseNetResponseData<PeriodHealthData>>?) {
        // The @Throws annotation declares JSONException for Java callers. Parsing the reply with
        // JSONObject(s) happens only when NetManager invokes the callback below, not during this
        // call.
        val token=GlobalHelper.getToken()?:return
        val j=JSONObject()
        j.put("sn",sn)
          val net=NetManager()
        net.setHead(mapOf("token" to token))
        net.post(
            "menstruation/entry",
            j,object : ResultCallBack<String>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200) {
                        result?.let { s ->
                            val data= BaseNetResponseData<PeriodHealthData>()
                            // The reply is parsed with a PeriodHealthData payload and passed
                            // through whole, wrapper included.
                            data.fromJsonObject(JSONObject(s), PeriodHealthData())
                            callback?.call(code, data)

                        }?:let {
                            callback?.call(code, null)
                        }
                    } else {
                        callback?.call(code, null)
                    }

                }
            })
    }





}
