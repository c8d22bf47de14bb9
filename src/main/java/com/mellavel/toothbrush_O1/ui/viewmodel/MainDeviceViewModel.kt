/*
 * Backs the main device screen by fetching the user's bound devices through DeviceService and
 * republishing EventBus events as LiveData. The bus listener is registered at construction and
 * removed in onCleared, so the two calls bracket the ViewModel's life. A fetch shows a loading
 * message and stops it on reply. It then stores the list in DeviceBindManager and posts it to
 * bindDeviceLv.
 */
package com.mellavel.toothbrush_O1.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.DeviceInfoResult
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.utils.BleDataUtils
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainDeviceViewModel(application: Application) : BaseViewModel(application) {

    private val deviceService: DeviceService by lazy { DeviceService() }
    /**
     * Receives the fetched list, or null when the request failed or returned no devices, so
     * observers must handle null.
     */
    val bindDeviceLv = MutableLiveData<List<DeviceInfo>?>()
    val eventMsgLv = MutableLiveData<EventBus.EventObject>()

    private val mEvent = object : EventBus.Event {
        override fun event(obj: EventBus.EventObject) {
            // Each bus event is forwarded one second later on the main thread, which setting value
            // requires. The coroutine belongs to viewModelScope, so events still pending when the
            // ViewModel is cleared are dropped.
            viewModelScope.launch(Dispatchers.Main) {
                delay(1000)
                eventMsgLv.value = obj
            }
        }
    }

    init {
        EventBus.register(mEvent)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.unRegister(mEvent)
    }

    fun getBindDeviceList(context: Context, isDelete:Boolean = false) = viewModelScope.launch {
        showLoading(context.getString(R.string.getting_bindeddev))
        deviceService.getBindDevices(object :
            ResultCallBack<BaseNetResponseData<DeviceInfoResult>>() {
            override fun call(code: Int, result: BaseNetResponseData<DeviceInfoResult>?) {
                stopLoading()
                var data: ArrayList<DeviceInfo>? = null
                if (result?.success == true) {
                    data = result.data!!.datas
                }
                if (!data.isNullOrEmpty()) {
                    DeviceBindManager.setBindDevies(data)
                    // After a deletion, the first remaining device becomes the active one. Its
                    // serial and MAC are saved, BLE service is re-initialised, and a name-update
                    // event carrying the serial is posted.
                    if (isDelete){
                        val devInfo = data.first()
                        BleDataUtils.saveSn(devInfo.snCode)
                        BleDataUtils.saveMac(devInfo.mac)
                        BLeService.init(getApplication())
                        EventBus.post(
                            EventBus.EventObject(
                                BusEvent.DEVICE_INFO_UPDATE_NAME,
                                devInfo.snCode
                            )
                        )
                    }
                }
                // postValue works from whatever thread runs the callback, and the list is posted
                // even when it is null.
                bindDeviceLv.postValue(data)
            }
        })
    }

}
