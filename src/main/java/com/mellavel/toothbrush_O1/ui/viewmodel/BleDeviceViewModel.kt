/*
 * Sends brush settings over the BLE service, checks for firmware updates and reconnects to a
 * device. Each settings write passes a TimeoutRunnable whose business() is called when the write
 * finishes. The outcome is picked in a fixed order: timeout first, then a false volid flag on the
 * brush setting info, otherwise success. The theme write wraps that callback in a callbackFlow run
 * through execute and shows a toast, while clean mode and charge light pass the outcome to caller
 * lambdas. Reconnect keeps one connect listener in mConnectListener, replaces it before each
 * attempt and removes it in onCleared.
 */
package com.mellavel.toothbrush_O1.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CharLightInfo
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.FirmwareUpdateResult
import com.mellavel.toothbrush_O1.pojo.ToothbrushData
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class BleDeviceViewModel(application: Application) : BaseViewModel(application) {

    private val sysPresenter: SystemPresenter by lazy { SystemPresenter() }

    val hasFwUpdateLv = MutableLiveData<Boolean>()


    /**
     * Runs the network check on the IO dispatcher and returns the launched Job.
     */
    fun checkFwUpdate(brushData: ToothbrushData) = viewModelScope.launch(Dispatchers.IO) {
        sysPresenter.checkFirmwareUpdate(
            brushData.sn,
            brushData.version,
            object : ResultCallBack<BaseNetResponseData<FirmwareUpdateResult>>() {
                override fun call(code: Int, result: BaseNetResponseData<FirmwareUpdateResult>?) {
                    // A null result, null data or blank version all post false, and the response
                    // code is not read.
                    hasFwUpdateLv.postValue(!result?.data?.version.isNullOrBlank())
                }
            }
        )
    }

    fun sendPlanckTheme(context: Context, themeType: Int) {
        viewModelScope.launch {
            val title = context.getString(R.string.setting)
            execute({
                // The flow emits the finished runnable once and then closes, so collect below runs
                // a single time.
                callbackFlow {
                    val tr: TimeoutRunnable = object : TimeoutRunnable(10000) {
                        override fun business() {
                            trySend(this)
                            close()
                        }
                    }
                    BLeService.writeThemeMode(themeType, tr)
                    // callbackFlow needs awaitClose to keep the producer open until business()
                    // calls close().
                    awaitClose()
                }
            }, true, title).collect {
                // Timeout is tested first, so a timed-out write shows the timeout text whatever
                // volid holds.
                val hint = when {
                    it.isTimeout -> context.getString(R.string.connect_timeout)
                    !BLeService.getBrushSettingInfo().volid -> context.getString(R.string.p_conn_brush)
                    else -> context.getString(R.string.settingcomplete)
                }
                ToastUtils.show(context, hint)
            }
        }
    }

    /**
     * This follows the same decision order as sendPlanckTheme, but there is no coroutine or toast,
     * and each failure Throwable carries the localized message.
     */
    fun sendCleanMode(context: Context, cleanMode: Int, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) {
        BLeService.writeVibrationMode(cleanMode, object : TimeoutRunnable(10000) {
            override fun business() {
                when {
                    isTimeout -> onFailure(Throwable(context.getString(R.string.connect_timeout)))
                    !BLeService.getBrushSettingInfo().volid -> onFailure(Throwable(context.getString(R.string.p_conn_brush)))
                    else -> onSuccess()
                }
            }
        })
    }

    fun sendChargeLightConfig(context: Context, charLightInfo: CharLightInfo, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) {
        // This write is given 15000 where the other writes use 10000.
        BLeService.writeChargingLightInfo(charLightInfo, object : TimeoutRunnable(15000) {
            override fun business() {
                when {
                    isTimeout -> onFailure(Throwable(context.getString(R.string.connect_timeout)))
                    !BLeService.getBrushSettingInfo().volid -> onFailure(Throwable(context.getString(R.string.p_conn_brush)))
                    else -> onSuccess()
                }
            }
        })
    }

    /**
     * Holds the single listener this view model has registered with the service, or null.
     */
    private var mConnectListener: ConnectResultListener? = null

    fun reconnect(context: Context, deviceInfo: DeviceInfo, callback: (Boolean) -> Unit) = viewModelScope.launch {
        showLoading(context.getString(R.string.connecting))
        val mac = deviceInfo.mac
        BLeService.setSn(deviceInfo.snCode)
        BLeService.disLastConnect(mac)
        // Waits 2000 ms after dropping the last connection before starting the new one.
        delay(2 * 1000)
        // Dropping the old listener stops earlier reconnect callbacks from also receiving this
        // attempt's result.
        if (mConnectListener != null) {
            BLeService.removeOnConnectResultListener(mConnectListener!!)
            mConnectListener = null
        }
        mConnectListener = ConnectResultListener(callback)
        // Registered before connecting: an already connected brush answers inside connect().
        BLeService.setOnConnectResultListener(mConnectListener!!)
        BLeService.connect(mac)
        Unit
    }

    override fun onCleared() {
        super.onCleared()
        // The inner listener holds a reference to this view model, so it is removed from the
        // service here.
        mConnectListener?.let {
            BLeService.removeOnConnectResultListener(it)
            mConnectListener = null
        }
    }

    /**
     * Stops the loading shown in reconnect, then reports the result, and it stays registered after
     * firing until it is replaced or cleared.
     */
    private inner class ConnectResultListener(val callback: (Boolean) -> Unit) : BleServicePresenter.OnConnectResult {

        override fun result(suc: Boolean) {
            stopLoading()
            callback.invoke(suc)
        }
    }
}
