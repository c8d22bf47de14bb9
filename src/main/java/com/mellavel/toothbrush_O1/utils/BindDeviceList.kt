package com.mellavel.toothbrush_O1.utils

import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import java.util.concurrent.ConcurrentHashMap

object BindDeviceList {

    /**
     * Keyed by sn; saving an sn again replaces its entry, and single calls from several threads
     * need no extra lock.
     */
    private val mBindDeviceMap = ConcurrentHashMap<String, DeviceInfo>()

    /**
     * Save BLE Device Information
     */
    fun saveBindDeviceInfo(sn: String, info: DeviceInfo) {
        mBindDeviceMap.put(sn, info)
    }

    /**
     * Remove BLE Device Information
     */
    fun removeBindDeviceInfo(sn: String) {
        mBindDeviceMap.remove(sn)
    }

    /**
     * Remove ALL
     */
    fun removeAll() {
        mBindDeviceMap.clear()
    }


    /**
     * Get BLE Device Information
     */
    fun getBindDeviceInfo(sn: String): DeviceInfo? {
        return mBindDeviceMap[sn]
    }

}
