/*
 * Stores the target DeviceInfo in the arguments under "flag_data", then checks or starts its
 * Bluetooth connection through BLeService using the device's mac and snCode.
 */
package com.mellavel.toothbrush_O1.fragments

import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter

/**
 * 基类fragment
 */
open class BrushBaseFragment : BaseFragment() {
    val deviceInfo: DeviceInfo?
        get() = safeArguments.getParcelable("flag_data")

    fun setDeviceInfo(info: DeviceInfo) {
        safeArguments.putParcelable("flag_data", info)
    }

    /**
     * Empty string when no device info is set.
     */
    val sn: String
        get() = deviceInfo?.snCode ?: ""

    /**
     * False when no device info is set.
     */
    fun isConnected(): Boolean {
        return deviceInfo?.let {
            BLeService.isConnected(it.mac, it.snCode)
        } ?: false
    }

    /**
     * With no device info the callback gets false once. When not connected it gets false at once
     * and then the connect listener's result, so it can run twice.
     */
    fun checkConnect(callback: (connected: Boolean) -> Unit) {
        val deviceInfo = deviceInfo ?: run {
            callback(false)
            return
        }

        if (isConnected()) {
            callback(true)
        } else {
            callback(false)
            BLeService.setOnConnectResultListener(object : BleServicePresenter.OnConnectResult {
                override fun result(suc: Boolean) {
                    callback(suc)
                }
            })
            BLeService.setSn(deviceInfo.snCode)
            BLeService.connect(deviceInfo.mac)
        }
    }
}
