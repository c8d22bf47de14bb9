/*
 * Forwards system and device requests to SystemService with the same arguments and callback. These
 * cover instruction and firmware lookups, weather and city search, Wi-Fi brush settings, file
 * upload and messages, notification config and push messages. No state is kept, so the methods can
 * be called in any order and any number of times. No argument is checked or converted here, so
 * empty strings and zero or negative numbers reach SystemService as given. Each callback is
 * nullable and is passed on as it is.
 */
package com.mellavel.toothbrush_O1.presenter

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
import com.mellavel.toothbrush_O1.services.SystemService

import java.io.File

import org.json.JSONException

class SystemPresenter:BasePresenter() {


    fun productInstructions(code:String,lang:String,callBack: ResultCallBack<BaseNetResponseData<ResourceInfoResult>>?){
        SystemService.productInstructions(code,lang,callBack)
    }

    //检测更新
    fun checkFirmwareUpdate(sn:String, version:String,callback:ResultCallBack<BaseNetResponseData<FirmwareUpdateResult>>?){
        SystemService.checkFirmwareUpdate(sn,version,callback)
    }


    //检测更新
    fun checkWiFiFirmwareUpdate(sn:String,type:String, version:String,callback:ResultCallBack<BaseNetResponseData<WiFiFirmwareUpdateResult>>?){
        SystemService.checkWiFiFirmwareUpdate(sn,type,version,callback)
    }

    //加载天气 信息
    fun loadWeatherInfo(sn:String,longitude:Float,latitude:Float,lang:String,callback:ResultCallBack<BaseNetResponseData<WeatherInfoResult>>?){
        // Coordinates go on as Floats here, while setWiFiAddress takes lon and lat as Strings.
        SystemService.loadWeatherInfo(sn,longitude,latitude,lang,callback)
    }
    //加载城市列表
    fun loadCityList(location:String,lang:String,callback:ResultCallBack<LocationListResult>?){
        // Unlike most methods here, the callback gets LocationListResult directly, not wrapped in
        // BaseNetResponseData.
        SystemService.loadCityList(location,lang,callback)
    }





    //恢复出厂设置
    fun resetWiFiFactory(sn:String,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.resetWiFiFactory(sn,callback)

    }

    //温度单位
    fun setWiFiTempUnit(sn:String,type:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setWiFiTempUnit(sn,type,callback)

    }

    fun setWiFiLocationType(sn:String,type:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setWiFiLocationType(sn,type,callback)

    }



    //方向设置
    fun setWiFiHand(sn:String,type:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setWiFiHand(sn,type,callback)

    }

    //主题设置
    fun setWiFiTheme(sn:String,themeMode:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setWiFiTheme(sn,themeMode,callback)

    }

    fun setWifiCleanMode(sn:String,cleanMode:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        // Calls SystemService.setCleanMode, the same call setCleanMode below makes. Both methods
        // therefore send the same request for the same arguments.
        SystemService.setCleanMode(sn,cleanMode,callback)

    }

    fun setWifiStrength(sn:String,cleanMode:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        // The second argument, named cleanMode here, goes to SystemService.setWifiStrength
        // unchanged.
        SystemService.setWifiStrength(sn,cleanMode,callback)

    }



    //自动升级开关
    fun setWiFiAutoUpdate(sn:String,autoUpdate:Boolean,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setWiFiAutoUpdate(sn,autoUpdate,callback)

    }

    //设置地址
    fun setWiFiAddress(sn:String,address:String,lon:String,lat:String,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setWiFiAddress(sn,address,lon,lat,callback)

    }


    //设置年份
    fun setWiFiYear(sn:String,year:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setWiFiYear(sn,year,callback)

    }


    fun setMusicEnabled(sn:String,enabled:Boolean,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setMusicEnabled(sn,enabled,callback)

    }


    //音频模式
    fun setMusicMode(sn:String,mode:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setMusicMode(sn,mode,callback)

    }


    //设置刷牙时长
    fun setBrushingTime(sn:String,brushingTime:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setBrushingTime(sn,brushingTime,callback)

    }

    //清洁模式
    fun setCleanMode(sn:String,mode:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.setCleanMode(sn,mode,callback)

    }
    //敏感模式
    @Throws(JSONException::class)
    fun setSensitiveMode(sn:String,mode:Int,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        // The only call made here is SystemService.setSensitiveMode. The declared JSONException
        // makes Java callers handle it.
        SystemService.setSensitiveMode(sn,mode,callback)

    }



    //update 升级
    fun updateWiFiFirmware(sn:String,version:String,callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        SystemService.updateWiFiFirmware(sn,version,callback)

    }

    //getWiFiBrushInfo
    fun getWiFiBrushInfo(sn:String,callback:ResultCallBack<WiFiBrushResult>?){
        // Calls SystemService.getWiFiInfo, and its callback gets WiFiBrushResult directly rather
        // than inside BaseNetResponseData.
        SystemService.getWiFiInfo(sn,callback)

    }

    //上传文件
    fun uploadFile(file:File,callback:ResultCallBack<in UploadFileResult>?){
        // The in projection lets a callback written for a supertype of UploadFileResult be passed.
        // The same holds for the other in-projected callbacks below.
        SystemService.uploadFile(file,callback)

    }

    /**
     * Needs an UploadFileResult.FileItem, the nested type of the result class that uploadFile's
     * callback receives.
     */
    fun sendFileMsg(sn:String,
                    fileItem: UploadFileResult.FileItem,
                    content:String,
                    callback:ResultCallBack<in BaseResult>?){
        SystemService.sendFileMsg(sn,fileItem,content,callback)

    }

    fun changeToothData(sn:String,
                        zy:String,
                        yy:String,
                        mg:String,
                        gg:String,
                        yt:String,
                        callback:ResultCallBack<BaseNetResponseData<CommResult>>?){
        // The five strings are passed in the order they arrive, so callers must keep that order.
        SystemService.changeToothData(sn,zy,yy,mg,gg,yt,callback)

    }

    //set notify config
    fun setNotifyConfig(data:String,callback:ResultCallBack<in BaseResult>?){
        SystemService.setNotifyConfig(data,callback)
    }

    //get notify config
    fun getNotifyConfig(callback:ResultCallBack<in NotifyMessageConfigResult>?){
        SystemService.getNotifyConfig(callback)
    }
    //get push message list
    fun getPushMsgList(time:Long,count:Int,callback:ResultCallBack<in PushListResult>?){
        // time and count are forwarded without checks, so zero or negative values reach
        // SystemService as given.
        SystemService.getPushMsgList(time,count,callback)
    }

    fun markMsgReadOne(id:String,callback:ResultCallBack<in BaseResult>?) {
        // The id is not checked here, so an empty id is sent as it is.
        SystemService.markMsgReadOne(id,callback)
    }
    fun markMsgReadAll(callback:ResultCallBack<in BaseResult>?) {
        // Goes through SystemService, apart from MsgPresenter.readAll, which uses MsgService.
        SystemService.markMsgReadAll(callback)
    }

}
