/*
 * Holds the in-memory list of bound devices and the currently selected one. setBindDevies replaces
 * the list and reapplies any serial number chosen earlier through bindDevice, so the selection
 * follows fresh data. bindDevice persists the match, passes its serial number to BLeService for
 * devices that are not shared and not WiFi, and posts DEVICE_BINDED whether or not a match was
 * found.
 */
package com.mellavel.toothbrush_O1.manager

import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.Log
import java.util.ArrayList

object DeviceBindManager {
    private val mBindInfo = arrayListOf<DeviceInfo>()
    private var mSn: String? = null
    private var mBindeDevice: DeviceInfo? = null

    fun setBindDevies(datas: ArrayList<DeviceInfo>) {
        mBindInfo.clear()
        // Copies are stored, so the caller's objects and the held list do not share entries.
        datas.forEach { add -> mBindInfo.add(add.copy()) }
        if (mSn != null) {
            Log.i("des", "setBindDevies sn $mSn")
            bindDevice(mSn!!)
        }
    }

    /**
     * This is the live list, not a copy, so a caller that modifies it changes the manager's state.
     */
    fun getBindDevices() = mBindInfo

    fun clear() {
        mBindInfo.clear()
        mSn = null
    }

    fun sn() = mSn

    fun clearSN(sn: String) {
        if (mSn == sn) {
            mSn = null
        }
        for (info in mBindInfo) {
            if (info.snCode == sn) {
                mBindInfo.remove(info)
                // Only the first match is removed. Breaking right after remove also stops the loop
                // from iterating the changed list, which would throw
                // ConcurrentModificationException.
                break
            }
        }
    }

    fun addBindInfo(info: DeviceInfo) {
        mBindInfo.add(0, info)
    }

    fun getBindInfoSize() = mBindInfo.size

    fun getDeviceInfo(sn: String): DeviceInfo? {
        mBindInfo.forEach {
            if (it.snCode == sn) {
                return it
            }
        }
        return null
    }

    fun getFirstDeviceInfo(): DeviceInfo? {
        return mBindInfo.firstOrNull()
    }

    fun getBindedInfo(): DeviceInfo? {
        return mBindeDevice
    }

    fun bindDevice(sn: String) {
        mSn = sn
        mBindInfo.forEach {
            // Matching here ignores case, while getDeviceInfo and clearSN compare exactly.
            if (it.snCode.lowercase() == sn.lowercase()) {
                DataUtils.saveBindedDevice(it)
                if (!it.isShared && !DeviceUtils.isWiFi(sn)) {
                    BLeService.setSn(sn)
                }
                EventBus.post(EventBus.EventObject(BusEvent.DEVICE_BINDED, null))
                mBindeDevice = it.copy()
                return
            }
        }
        // When nothing matches, the persisted device is removed, but mSn keeps the requested
        // value, so the next setBindDevies tries again.
        DataUtils.removeBIndedBevice()
        mBindeDevice = null
        EventBus.post(EventBus.EventObject(BusEvent.DEVICE_BINDED, null))
    }
}
