/*
 * Passes Bluetooth brush calls from an activity on to BLeService, and fetches the bound-device
 * list through DeviceService. connect sets the device name and the connect-result listener before
 * it starts the connection. Listeners added here stay registered in BLeService until the matching
 * remove method is called with the same object. Neither destroy nor bindBleService does anything,
 * so nothing is unregistered on its own.
 */
package com.mellavel.toothbrush_O1.presenter

import android.app.Activity

import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BrushBaseInfo
import com.mellavel.toothbrush_O1.pojo.DeviceInfoResult
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter.OnBrushDataListener
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter.OnConnectResult
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable

open class BlePresenter(val activity: Activity) {

    fun removeBaseInfoLisenter(result: TimeoutRunnable) {
        BLeService.removeBaseInfoLisenter(result)
    }

    fun bindBleService(){}

    /**
     * Keeps the last callback given to getBaseInfo, null included; removeBaseInfoLisenter does not
     * clear it.
     */
    var mBaseInfoResult: TimeoutRunnable?=null
    fun getBaseInfo(result: TimeoutRunnable?) {
        BLeService.getBaseInfo(result)
        mBaseInfoResult=result
    }

    /**
     * Keeps the last listener given to setOnBrushDataListener; removeOnBrushDataListener leaves it
     * set.
     */
    private var lis:OnBrushDataListener?=null
    fun setOnBrushDataListener(lis: OnBrushDataListener) {
        this.lis=lis
        BLeService.addOnBrushDataListener(lis)
    }

    fun removeOnBrushDataListener(lis: OnBrushDataListener) {
       BLeService.removeOnBrushDataListener(lis)
    }

    fun getBrushSettingInfo():BrushBaseInfo?{
        return BLeService.getBrushSettingInfo()
    }
    fun destroy(){
    }

    fun connect(addr:String,devName: String,result: OnConnectResult) {
        BLeService.setName(devName)
        BLeService.setOnConnectResultListener(result)
        BLeService.connect(addr)
    }

    fun removeOnConnectResultListener( result: OnConnectResult) {
        BLeService.removeOnConnectResultListener(result)
    }

    fun getBindedDevices( callBack: ResultCallBack<BaseNetResponseData<DeviceInfoResult>>) {
        // Each call creates a new DeviceService, so no request state is shared between calls.
        DeviceService().getBindDevices(object : ResultCallBack<BaseNetResponseData<DeviceInfoResult>>(){
            override fun call(code: Int, result: BaseNetResponseData<DeviceInfoResult>?) {
                // A successful response must carry data, because a null data throws here.
                if(result!=null&&result.success==true){
                    DeviceBindManager.setBindDevies(result.data!!.datas)
                }
                // On success the caller is called after DeviceBindManager holds the new list; a
                // failed or null response reaches the caller unchanged and leaves the stored list
                // as it was.
                callBack.call(code, result)
            }


        })
    }
}
