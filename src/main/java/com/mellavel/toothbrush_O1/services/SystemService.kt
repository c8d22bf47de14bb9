/*
 * Wraps the backend HTTP calls for a toothbrush device and the account behind it: product resource
 * text, firmware checks and updates, weather and city lookups, device settings, file messages,
 * notification rules and the message inbox. Each function builds a fresh NetManager, usually
 * attaches the stored token as a "token" header, sends a JSON body or a map, and reports back
 * through the caller's ResultCallBack with the response code. Responses are decoded in one of two
 * ways. BaseNetResponseData.fromJsonObject is used only when the code is 200 and there is a body.
 * Gson is used for any non-null body. Most setters only build a small JSON body and hand it to
 * setWiFiData.
 */
package com.mellavel.toothbrush_O1.services

import com.mellavel.toothbrush_O1.GlobalHelper
import com.mellavel.toothbrush_O1.manager.NetManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.pojo.FirmwareUpdateResult
import com.mellavel.toothbrush_O1.pojo.LocationListResult
import com.mellavel.toothbrush_O1.pojo.PushListResult
import com.mellavel.toothbrush_O1.pojo.ResourceInfoResult
import com.mellavel.toothbrush_O1.pojo.WeatherInfoResult
import com.mellavel.toothbrush_O1.pojo.WiFiFirmwareUpdateResult
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.pojo.result.NotifyMessageConfigResult
import com.mellavel.toothbrush_O1.pojo.result.UploadFileResult
import com.mellavel.toothbrush_O1.pojo.result.WiFiBrushResult

import com.google.gson.Gson

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * No instance state is shown. Every operation lives in the companion object, so callers invoke
 * them as SystemService.name(...) without creating a SystemService.
 */
class SystemService : BaseService {
    companion object {

        /**
         * 获取产品说明
         * @param callBack 回调 BaseNetResponseData<ResourceInfoResult>
         */
        fun productInstructions(
            code: String,
            lang: String,
            callBack: ResultCallBack<BaseNetResponseData<ResourceInfoResult>>?
        ) {
            // This is the one request here that sets no token header, so it is sent even when
            // GlobalHelper.getToken() is null. Its parameters go as a Map rather than a
            // JSONObject.
            NetManager().post("/resource/info", mapOf("code" to code, "lang" to lang), object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    // Only a 200 with a body is decoded. Any other code, or a missing body,
                    // reaches the caller as null data with the real code, so the caller can tell
                    // an HTTP failure apart by the code.
                    if (code == 200 && result != null) {
                        // JSONObject(result) throws JSONException when the body is not a JSON
                        // object. On this path there is no try around it, unlike the Gson-based
                        // methods below.
                        val json = JSONObject(result)
                        val dataResult = BaseNetResponseData<ResourceInfoResult>()
                        // The decoded payload type is supplied as a new ResourceInfoResult
                        // instance together with the parsed JSON. The wrapper is then handed to
                        // the caller unchanged.
                        dataResult.fromJsonObject(json, ResourceInfoResult())
                        callBack?.call(code, dataResult)
                    } else {
                        callBack?.call(code, null)
                    }
                }
            })
        }


        /**
         * 检查蓝牙刷固件更新
         */
        fun checkFirmwareUpdate(
            sn: String, version: String,
            callback: ResultCallBack<BaseNetResponseData<FirmwareUpdateResult>>?
        ) {
            // When no token is stored the function returns at once. No request is made and the
            // callback is never invoked, so a caller waiting on it gets no reply at all.
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            val json = JSONObject()
            json.put("sn", sn)
            json.put("version", version)
            // The type is always "C" for this check. checkWiFiFirmwareUpdate instead takes the
            // type from its caller.
            json.put("type", "C")
            // The header must be set on this NetManager before post, because each call uses its
            // own new manager and nothing else adds the token.
            manager.setHead(mapOf("token" to token))
            manager.post("firmware/check/blue", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        // This local json shadows the request body of the same name. From here on
                        // it refers to the parsed response.
                        val json = JSONObject(result)
                        val dataResult = BaseNetResponseData<FirmwareUpdateResult>()
                        dataResult.fromJsonObject(json, FirmwareUpdateResult())
                        callback?.call(code, dataResult)
                    } else {
                        callback?.call(code, null)
                    }
                }
            })
        }


        /**
         * 检查WiFi刷固件更新
         */
        fun checkWiFiFirmwareUpdate(
            sn: String, type: String, version: String,
            callback: ResultCallBack<BaseNetResponseData<WiFiFirmwareUpdateResult>>?
        ) {
            // Same token rule as checkFirmwareUpdate: without a token, nothing is sent and the
            // callback stays silent.
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            val json = JSONObject()
            json.put("sn", sn)
            json.put("version", version)
            json.put("type", type)
            manager.setHead(mapOf("token" to token))
            // The request has the same shape as the Bluetooth check, but goes to a different
            // endpoint and decodes into WiFiFirmwareUpdateResult.
            manager.post("firmware/check/master", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val json = JSONObject(result)
                        val dataResult = BaseNetResponseData<WiFiFirmwareUpdateResult>()
                        dataResult.fromJsonObject(json, WiFiFirmwareUpdateResult())
                        callback?.call(code, dataResult)
                    } else {
                        callback?.call(code, null)
                    }
                }
            })
        }

        /**
         * 获取天气信息
         */
        fun loadWeatherInfo(
            sn: String, longitude: Float, latitude: Float, lang: String,
            callback: ResultCallBack<BaseNetResponseData<WeatherInfoResult>>?
        ) {
            // Without a token, no weather request is made and the callback is not called.
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            val json = JSONObject()
            json.put("sn", sn)
            // Longitude comes first, then latitude, joined by a comma using Kotlin's Float
            // formatting. For example, 113.5f and 22.25f give "113.5,22.25", while a very small
            // value such as 0.0001f prints as "1.0E-4".
            json.put("location", "$longitude,$latitude")
            json.put("lang", lang)
            manager.setHead(mapOf("token" to token))
            manager.post("env/weather0", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val json = JSONObject(result)
                        val dataResult = BaseNetResponseData<WeatherInfoResult>()
                        dataResult.fromJsonObject(json, WeatherInfoResult())
                        callback?.call(code, dataResult)
                    } else {
                        callback?.call(code, null)
                    }
                }
            })
        }

        /**
         * 查询城市列表
         */
        fun loadCityList(
            location: String,
            lang: String,
            callback: ResultCallBack<LocationListResult>?
        ) {
            // Without a token, the city list is not requested and the callback is not called.
            val token = GlobalHelper.getToken() ?: return
            val json = JSONObject()
            json.put("location", location)
            json.put("lang", lang)
            val manager = NetManager()
            manager.setHead(mapOf("token" to token))
            manager.post("/env/location/list", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    // In this Gson style, a non-null body is decoded whatever the code is. A
                    // non-200 reply with a JSON body still yields an object, so callers must check
                    // the code themselves.
                    if (result == null) {
                        callback?.call(code, null)
                    } else {
                        val baseResult = try {
                            val gson = Gson()
                            // Gson maps the JSON fields onto LocationListResult by reflection.
                            // Fields missing from the body keep their defaults, and unknown fields
                            // are ignored.
                            gson.fromJson(result, LocationListResult::class.java)
                        } catch (e: Exception) {
                            // Any parse error is printed and swallowed, and the caller gets null
                            // with the original code. From the caller's side this looks the same
                            // as a missing body.
                            e.printStackTrace()
                            null
                        }
                        // The callback runs after this try, so an exception thrown by the
                        // callback itself is not caught here and the callback is called once.
                        callback?.call(code, baseResult)
                    }
                }
            })
        }

        /**
         * 重置WiFi设置
         */
        fun resetWiFiFactory(sn: String, callback: ResultCallBack<BaseNetResponseData<CommResult>>?) {
            // Like every setter below, this one only assembles a body of sn plus one or more
            // fields. The token check, request and decoding all happen in setWiFiData.
            val json = JSONObject()
            json.put("sn", sn)
            // The value 2 is sent exactly as written, as an integer.
            json.put("reset", 2)
            setWiFiData(json, callback)
        }

        /**
         * WiFi设置温度单位
         */
        fun setWiFiTempUnit(
            sn: String,
            type: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // The caller's Int is forwarded unchanged. No range check is made here, so any value
            // reaches the server.
            json.put("degree", type)
            setWiFiData(json, callback)
        }

        /**
         * 设置定位类型
         */
        fun setWiFiLocationType(
            sn: String,
            type: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // The mode is forwarded without validation, in the same way as the other integer
            // setters.
            json.put("positioningMode", type)
            setWiFiData(json, callback)
        }

        /**
         * 设置左右手
         */
        fun setWiFiHand(
            sn: String,
            type: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            json.put("userHand", type)
            setWiFiData(json, callback)
        }

        /**
         * 设置主题
         */
        fun setWiFiTheme(
            sn: String, themeMode: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // The themeMode integer is passed straight through under the themeBackground key.
            json.put("themeBackground", themeMode)
            setWiFiData(json, callback)
        }

        /**
         * 设置默认挡位
         */
        @Throws(JSONException::class)
        fun setWhiteTheme(
            sn: String, whiteMode: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // This writes the same vibrationDefaultMode key as setCleanMode, so both functions
            // change the same device field. @Throws only informs Java callers; Kotlin callers are
            // not forced to handle JSONException.
            json.put("vibrationDefaultMode", whiteMode)
            setWiFiData(json, callback)
        }

        /**
         * 设置固件自动更新
         */
        fun setWiFiAutoUpdate(
            sn: String, autoUpdate: Boolean,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // The Boolean is sent as a number: true becomes 1 and false becomes 0.
            json.put("updateMode", if (autoUpdate) 1 else 0)
            setWiFiData(json, callback)
        }

        /**
         * 设置WiFi地址
         */
        fun setWiFiAddress(
            sn: String, address: String, lon: String, lat: String,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            json.put("address", address)
            // The strings are joined as given, longitude first, matching the order used by
            // loadWeatherInfo. For example, "113.5" and "22.25" become "113.5,22.25".
            json.put("location", "$lon,$lat")
            setWiFiData(json, callback)
        }

        /**
         * 设置WiFi年龄
         */
        fun setWiFiYear(
            sn: String, year: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // The year parameter is sent under the key age, unchanged.
            json.put("age", year)
            setWiFiData(json, callback)
        }

        /**
         * 设置音乐开关
         */
        fun setMusicEnabled(
            sn: String, enabled: Boolean,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // Converted to 1 or 0 in the same way as updateMode in setWiFiAutoUpdate.
            json.put("musicStatus", if (enabled) 1 else 0)
            setWiFiData(json, callback)
        }

        /**
         * 设置音乐模式
         */
        fun setMusicMode(
            sn: String, mode: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            json.put("musicMode", mode)
            setWiFiData(json, callback)
        }

        /**
         * 设置默认模式
         */
        fun setCleanMode(
            sn: String, mode: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // This shares the vibrationDefaultMode key with setWhiteTheme. Whichever call reaches
            // the server last decides the stored value.
            json.put("vibrationDefaultMode", mode)
            setWiFiData(json, callback)
        }


        /**
         * 设置强度
         */
        fun setWifiStrength(
            sn: String, strength: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // The strength value is forwarded without any bounds check.
            json.put("strength", strength)
            setWiFiData(json, callback)
        }

        /**
         * 设置敏感模式
         */
        @Throws(JSONException::class)
        fun setSensitiveMode(
            sn: String, mode: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // @Throws here affects only Java callers. The body is built the same way as for the
            // non-annotated setters.
            json.put("sensitiveMode", mode)
            setWiFiData(json, callback)
        }

        /**
         * 设置刷牙时间
         */
        fun setBrushingTime(
            sn: String, brushingTime: Int,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // brushingTime is sent as an integer under defaultBrushingTime. Its unit is whatever
            // the server expects; nothing here converts it.
            json.put("defaultBrushingTime", brushingTime)
            setWiFiData(json, callback)
        }

        /**
         * 设置WiFi设备参数
         */
        private fun setWiFiData(json: JSONObject, callback: ResultCallBack<BaseNetResponseData<CommResult>>?) {
            // This is the shared sender for every device setting above. The token check here
            // covers all of them, and without a token none of them reaches the server or its
            // callback.
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            manager.setHead(mapOf("token" to token))
            // The body holds sn plus whatever keys the calling setter added. Any extra fields
            // placed in json by a future caller are sent as well.
            manager.post("device/set/upload", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        // As in the other 200-only branches, the response is read into
                        // BaseNetResponseData<CommResult>. Any other code yields null data.
                        val json = JSONObject(result)
                        val dataResult = BaseNetResponseData<CommResult>()
                        dataResult.fromJsonObject(json, CommResult())
                        callback?.call(code, dataResult)
                    } else {
                        callback?.call(code, null)
                    }
                }
            })
        }


        /**
         * 设置WiFi刷更新固件
         */
        fun updateWiFiFirmware(
            sn: String, version: String,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            // Without a token, no update request is sent and the callback is never called.
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            val json = JSONObject()
            json.put("sn", sn)
            json.put("version", version)
            manager.setHead(mapOf("token" to token))
            // This posts sn and the target version to device/opt and decodes the reply exactly as
            // setWiFiData does.
            manager.post("device/opt", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (code == 200 && result != null) {
                        val json = JSONObject(result)
                        val dataResult = BaseNetResponseData<CommResult>()
                        dataResult.fromJsonObject(json, CommResult())
                        callback?.call(code, dataResult)
                    } else {
                        callback?.call(code, null)
                    }
                }
            })
        }

        /**
         * 获取WiFi信息
         */
        fun getWiFiInfo(sn: String, callback: ResultCallBack<WiFiBrushResult>?) {
            // The settings written through device/set/upload are read back from
            // device/set/download. Here the reply is decoded with Gson into WiFiBrushResult
            // instead of the BaseNetResponseData wrapper.
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            val json = JSONObject()
            json.put("sn", sn)
            manager.setHead(mapOf("token" to token))
            manager.post("device/set/download", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    // A null body goes to the caller as null. A non-null body is decoded even on a
                    // non-200 code.
                    if (result == null) {
                        callback?.call(code, null)
                    } else {
                        val baseResult = try {
                            val gson = Gson()
                            gson.fromJson(result, WiFiBrushResult::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        callback?.call(code, baseResult)
                    }
                }
            })
        }

        /**
         * 上传文件，获取fileId
         */
        fun uploadFile(file: File, callback: ResultCallBack<in UploadFileResult>?) {
            // The callback type is declared with in, so a callback typed for a supertype of
            // UploadFileResult, for example ResultCallBack<Any?>, is accepted too.
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            manager.setHead(mapOf("token" to token))
            // The file goes through NetManager.upload rather than post, so there is no JSON body.
            // The token header still applies because it was set on the same manager.
            manager.upload("social/message/upload", file, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (result == null) {
                        callback?.call(code, null)
                    } else {
                        val baseResult = try {
                            val gson = Gson()
                            // The decoded UploadFileResult carries the file items that sendFileMsg
                            // needs later. On a parse error the caller gets null and no item.
                            gson.fromJson(result, UploadFileResult::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        callback?.call(code, baseResult)
                    }
                }
            })
        }

        /**
         * 发送文件消息
         * @param sn 设备sn
         * @param fileItem 文件信息
         * @param content 文本内容
         */
        fun sendFileMsg(
            sn: String, fileItem: UploadFileResult.FileItem,
            content: String, callback: ResultCallBack<in BaseResult>?
        ) {
            // fileItem has the type UploadFileResult.FileItem, so uploadFile must finish
            // successfully first to supply its fileId and fileName.
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            val json = JSONObject()
            json.put("sn", sn)
            json.put("fileId", fileItem.fileId)
            json.put("fileName", fileItem.fileName)
            // content is sent alongside the file reference in the same request, so the text and
            // the file are added as one message.
            json.put("content", content)
            manager.setHead(mapOf("token" to token))
            manager.post("social/message/add", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (result == null) {
                        callback?.call(code, null)
                    } else {
                        val baseResult = try {
                            val gson = Gson()
                            // Only the common BaseResult fields are decoded. No message-specific
                            // data from the reply is kept here.
                            gson.fromJson(result, BaseResult::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        callback?.call(code, baseResult)
                    }
                }
            })
        }

        /**
         * 修改牙齿数据
         */
        fun changeToothData(
            sn: String,
            zy: String,
            yy: String,
            mg: String,
            gg: String,
            yt: String,
            callback: ResultCallBack<BaseNetResponseData<CommResult>>?
        ) {
            val json = JSONObject()
            json.put("sn", sn)
            // The five string parameters are copied in order into s1 to s5. The request then goes
            // through setWiFiData like the other device settings.
            json.put("s1", zy)
            json.put("s2", yy)
            json.put("s3", mg)
            json.put("s4", gg)
            json.put("s5", yt)
            setWiFiData(json, callback)
        }

        /**
         * 设置推送模板
         */
        fun setNotifyConfig(data: String, callback: ResultCallBack<in BaseResult>?) {
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            val json = JSONObject()
            // data is stored as a JSON string value. Passing JSON text therefore sends it as an
            // escaped string under rules, not as a nested object.
            json.put("rules", data)
            manager.setHead(mapOf("token" to token))
            manager.post("message/notice/set", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (result == null) {
                        callback?.call(code, null)
                    } else {
                        val baseResult = try {
                            val gson = Gson()
                            // Decoded as a plain BaseResult. The reply to a rules update is read
                            // only for its common fields.
                            gson.fromJson(result, BaseResult::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        callback?.call(code, baseResult)
                    }
                }
            })
        }

        /**
         * 获取推送模板
         */
        fun getNotifyConfig(callback: ResultCallBack<in NotifyMessageConfigResult>?) {
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            // The request carries no parameters, so the body is an empty JSON object and only the
            // token identifies whose rules are returned.
            val json = JSONObject()
            manager.setHead(mapOf("token" to token))
            manager.post("message/notice/get", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (result == null) {
                        callback?.call(code, null)
                    } else {
                        val baseResult = try {
                            val gson = Gson()
                            // getNotifyConfig returns its result as NotifyMessageConfigResult.
                            // setNotifyConfig instead takes the rules as a raw string and returns
                            // only a BaseResult.
                            gson.fromJson(result, NotifyMessageConfigResult::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        callback?.call(code, baseResult)
                    }
                }
            })
        }

        /**
         * 获取推送消息列表
         */
        fun getPushMsgList(time: Long, count: Int, callback: ResultCallBack<in PushListResult>?) {
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            val json = JSONObject()
            // time is put as a Long and count as an Int, and both are forwarded unchanged.
            // Choosing values for the next page is left to the caller.
            json.put("time", time)
            json.put("count", count)
            manager.setHead(mapOf("token" to token))
            manager.post("/message/list", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (result == null) {
                        callback?.call(code, null)
                    } else {
                        val baseResult = try {
                            val gson = Gson()
                            // Decoded into PushListResult. On a parse error the caller receives
                            // null with the HTTP code, the same as for an empty body.
                            gson.fromJson(result, PushListResult::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        callback?.call(code, baseResult)
                    }
                }
            })
        }

        /**
         * 标记消息已读
         */
        fun markMsgReadOne(id: String, callback: ResultCallBack<in BaseResult>?) {
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            val json = JSONObject()
            // Only the message id is sent. The token header identifies the account.
            json.put("id", id)
            manager.setHead(mapOf("token" to token))
            manager.post("/message/read/one", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (result == null) {
                        callback?.call(code, null)
                    } else {
                        val baseResult = try {
                            val gson = Gson()
                            // The reply carries no message data, only the common BaseResult
                            // fields.
                            gson.fromJson(result, BaseResult::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        callback?.call(code, baseResult)
                    }
                }
            })
        }

        /**
         * 标记消息全部已读
         */
        fun markMsgReadAll(callback: ResultCallBack<in BaseResult>?) {
            val token = GlobalHelper.getToken() ?: return
            val manager = NetManager()
            // The empty body means the request covers every message the token's account can see,
            // not a chosen list.
            val json = JSONObject()
            manager.setHead(mapOf("token" to token))
            manager.post("/message/read/all", json, object : ResultCallBack<String?>() {
                override fun call(code: Int, result: String?) {
                    if (result == null) {
                        callback?.call(code, null)
                    } else {
                        val baseResult = try {
                            val gson = Gson()
                            // Decoding is the same as in markMsgReadOne. A null result may mean
                            // either no body or a body that failed to parse.
                            gson.fromJson(result, BaseResult::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        callback?.call(code, baseResult)
                    }
                }
            })
        }
    }
}
