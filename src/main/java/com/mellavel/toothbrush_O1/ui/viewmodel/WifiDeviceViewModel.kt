/*
 * Wraps a system presenter's callback-style network calls for a WiFi toothbrush, identified by its
 * serial code, for the UI. Fetching device info hands the data to the caller, caches it and starts
 * a firmware check whose outcome lands in hasFwUpdateLv. Clean mode and theme changes report
 * success as a Boolean. The theme request is bridged into a flow, so it can run through the base
 * class's execute helper.
 */
package com.mellavel.toothbrush_O1.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.pojo.WiFiFirmwareUpdateResult
import com.mellavel.toothbrush_O1.pojo.result.WiFiBrushInfo
import com.mellavel.toothbrush_O1.pojo.result.WiFiBrushResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

class WifiDeviceViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Created on first use and shared by every request this view model makes.
     */
    private val sysPresenter: SystemPresenter by lazy { SystemPresenter() }
    /**
     * Holds true only when the firmware check returned a non-empty version, otherwise false.
     */
    val hasFwUpdateLv = MutableLiveData<Boolean>()

    fun getWifiDeviceInfo(context: Context, snCode: String, callback: (WiFiBrushInfo) -> Unit) =
        viewModelScope.launch {
            showLoading(context.getString(R.string.loading), 1000L)
            sysPresenter.getWiFiBrushInfo(snCode, object : ResultCallBack<WiFiBrushResult>() {
                override fun call(code: Int, result: WiFiBrushResult?) {
                    // Loading is stopped on every reply, even when no data came back.
                    stopLoading()
                    // With a null result or null data the caller's callback is never invoked.
                    result?.data?.let {
                        callback.invoke(it)
                        WiFiCommData.saveWiFiBrushInfo(snCode, it)
                        // Runs after the info is cached, so every successful info fetch also
                        // refreshes hasFwUpdateLv.
                        checkWifiDeviceFwUpdate(snCode, it) //每次获取到设备信息后需要检査下固件是否有升级
                    }
                }
            })
        }

    /**
     * 检查WiFi设备固件是否有新版本
     */
    fun checkWifiDeviceFwUpdate(snCode: String, wifInfo: WiFiBrushInfo) =
        viewModelScope.launch {
            // The type comes from the serial code and is sent along with the device's mv value.
            val deviceType = DeviceUtils.getDeviceType(snCode) //需要使用类型
            sysPresenter.checkWiFiFirmwareUpdate(
                snCode,
                deviceType,
                wifInfo.mv,
                object : ResultCallBack<BaseNetResponseData<WiFiFirmwareUpdateResult>>() {
                    override fun call(
                        code: Int,
                        result: BaseNetResponseData<WiFiFirmwareUpdateResult>?
                    ) {
                        // A null result, null data or empty version all yield false.
                        hasFwUpdateLv.value = !result?.data?.version.isNullOrEmpty()
                    }
                })
        }

    /**
     * 设置清洁模式档位
     */
    fun setDeviceCleanMode(
        context: Context,
        snCode: String,
        cleanMode: Int,
        callback: (res: Boolean) -> Unit
    ) = viewModelScope.launch {
        showLoading(context.getString(R.string.setting))
        sysPresenter.setCleanMode(
            snCode,
            cleanMode,
            object : ResultCallBack<BaseNetResponseData<CommResult>>() {
                override fun call(code: Int, result: BaseNetResponseData<CommResult>?) {
                    stopLoading()
                    // A null result counts as failure.
                    callback.invoke(result?.success == true)
                }
            })
    }

    /**
     * 设置 WiFi 版电偶刷主题
     */
    fun sendWifiPlanckTheme(
        context: Context,
        sn: String,
        themeType: Int,
        callback: ((Boolean) -> Unit)?
    ) {
        viewModelScope.launch {
            val res =
                execute({
                    // Turns the one-shot presenter callback into a flow so execute can handle it.
                    callbackFlow<BaseNetResponseData<CommResult>?> {
                        sysPresenter.setWiFiTheme(
                            sn,
                            themeType,
                            object : ResultCallBack<BaseNetResponseData<CommResult>>() {
                                override fun call(
                                    code: Int,
                                    result: BaseNetResponseData<CommResult>?
                                ) {
                                    trySend(result)
                                    // Closing after the single send lets awaitClose return, so the
                                    // flow finishes after one value.
                                    close()
                                }
                            }
                        )
                        // Keeps the producer suspended until the callback closes the channel.
                        awaitClose { }
                    }
                }, true, context.getString(R.string.setting))

            // Runs once per reply: it shows a toast for success or failure and then passes the
            // same flag to the optional callback.
            res.collect {
                if (it?.success == true) {
                    ToastUtils.show(context, R.string.settingcomplete)
                } else {
                    ToastUtils.show(context, R.string.settingfail)
                }
                callback?.invoke(it?.success == true)
            }
        }
    }
}
