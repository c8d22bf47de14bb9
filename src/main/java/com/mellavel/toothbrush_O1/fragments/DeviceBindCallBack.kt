/*
 * Handles the bound-device response by calling BindDeviceList.removeAll, storing each returned
 * DeviceInfo under its snCode, then passing the list to the wrapped ResultRunnable through carry
 * and running it.
 */
package com.mellavel.toothbrush_O1.fragments

import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.DeviceInfoResult
import com.mellavel.toothbrush_O1.services.presenter.ResultRunnable
import com.mellavel.toothbrush_O1.utils.BindDeviceList

class DeviceBindCallBack(private val runnable: ResultRunnable<ArrayList<DeviceInfo>>) : ResultCallBack<BaseNetResponseData<DeviceInfoResult>>() {
    override fun call(code: Int, devResult: BaseNetResponseData<DeviceInfoResult>?) {
        //get sn list
        BindDeviceList.removeAll()
        devResult?.data?.datas?.forEach {
            BindDeviceList.saveBindDeviceInfo(it.snCode, it)
        }
        // carry becomes null when the response, its data or datas is null, so the runnable must
        // handle that case.
        runnable.carry = devResult?.data?.datas
        runnable.run()
    }
}
