/*
 * Fetches weather for the stored longitude and latitude and, when the brush is reached over
 * Bluetooth rather than WiFi, pushes the result to it through BLeService. A shared timestamp
 * limits requests to one per minute. sendWeatherInfoJustNow clears the timestamp to force a
 * request, and an unsuccessful response also clears it so the next call retries.
 */
package com.mellavel.toothbrush_O1.utils

import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.WeatherInfoResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService

object WeatherUtils {
    /**
     * Zero lets the next call pass the one-minute check, as long as the coordinates are set.
     */
    private var mLastWeatherTimestamp :Long = 0 //上次请求天气信息时的时间戳

    fun sendWeatherInfoJustNow() {
        mLastWeatherTimestamp = 0
        sendWeatherInfo()
    }

    fun sendWeatherInfo() {
        val commShared = GApplication.instance().getCommShared()
        val longitude = commShared.getLongitude()
        val latitude = commShared.getLatitude()
        //判断时间戳是否过期，约定1分钟之内不再获取新的天气信息。
        //有一个默认值，当经纬度为0时，不上报天气
        if (longitude != 0f && latitude != 0f && System.currentTimeMillis() - mLastWeatherTimestamp > 1*60*1000) {
            // The timestamp is set before the request, so calls made while it is in flight are
            // also held off.
            mLastWeatherTimestamp = System.currentTimeMillis()
            val lan = if (GApplication.instance().isLanguageChinese()) "zh" else "en"
            SystemPresenter().loadWeatherInfo(BLeService.sn ?: "", longitude, latitude, lan, object :
                ResultCallBack<BaseNetResponseData<WeatherInfoResult>>() {
                override fun call(int: Int, data: BaseNetResponseData<WeatherInfoResult>?) {
                    // Only an explicit unsuccessful response resets the timestamp. A null response
                    // keeps it, so the full minute is waited out.
                    if (data != null && !data.success) {
                        mLastWeatherTimestamp = 0
                    }
                    data?.data?.let {
                        val sn = BleDataUtils.getSn()
                        //只有蓝牙连接状态下，才需要主动推送天气给设备
                        if (!sn.isNullOrBlank() && !DeviceUtils.isWiFi(sn)) {
                            BLeService.updateWeather(
                                it
                            )
                        }
                    }
                }
            })
        }
    }
}
