/*
 * Offers two actions for the current device on one screen: a factory reset and a deletion. A reset
 * first asks for confirmation in a TDialog. It then either sends a server request through
 * SystemPresenter when DeviceUtils.isWiFi(sn) holds, or runs a Bluetooth restore through
 * BLeService, and reports the outcome in a toast. A deletion needs a MessageDialog and then a
 * TDialog before it calls DeviceService.delDevices. When RespChecker passes, it drops the
 * Bluetooth link if needed, posts EventBus events and finishes with RESULT_OK. Each network or
 * Bluetooth callback dismisses its CProgressDialog before doing anything else.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.MessageDialog
import com.mellavel.toothbrush_O1.widgets.TDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

class ResetFactoryActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    /**
     * Sets up the layout and the button listeners.
     *
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_reset_factory)
        // The id here comes from com.mellavel.toothbrush2.R, as does the match in onClick, so both
        // must change together or the button stops responding.
        findViewById<View>(com.mellavel.toothbrush2.R.id.delete_device).setOnClickListener(this)
        findViewById<View>(R.id.reset_device).setOnClickListener(this)
    }

    /**
     * Handles clicks.
     *
     */
    override fun onClick(v: View?) {
        // v may be null, and its id is matched only when present; an id belonging to neither
        // button does nothing.
        val id_clicked = v?.id
        id_clicked?.let {
            when (it) {
                com.mellavel.toothbrush2.R.id.delete_device -> deleteDeviceMessage()
                R.id.reset_device -> resetDevice()
                else -> {}
            }
        }
    }

    /**
     * Asks for confirmation, then restores the factory settings of the device.
     *
     */
    private fun resetDevice() {
        val dialog = TDialog(this).apply {
            setTitle(getString(R.string.tab_dev_more_s_item10))
            setMessage(getString(R.string.tab_dev_recy_dev_warning))
            setButton(getString(R.string.const_label_cancel), getString(R.string.const_label_sure))
        }
        dialog.setOnButtonClick(object : TDialog.OnButtonClick {
            override fun onClick(positon: Int) {
                dialog.dismiss()
                // Returns only on position 0, the first button given to setButton; every other
                // position goes on to the reset.
                if (positon == 0) {
                    return
                }
                val pDialog = CProgressDialog(this@ResetFactoryActivity).apply {
                    setMessage(R.string.setting)
                    showDelay(350)
                }

                // Reads the inherited sn once into a local, so the branch choice and the request
                // use the same serial.
                val sn = sn
                // WiFi devices are reset through a server request, and all others through the
                // Bluetooth service.
                if (DeviceUtils.isWiFi(sn)) {
                    SystemPresenter().resetWiFiFactory(sn,
                        object : ResultCallBack<BaseNetResponseData<CommResult>>() {
                            override fun call(
                                respCode: Int,
                                respData: BaseNetResponseData<CommResult>?,
                            ) {
                                pDialog.dismiss()
                                // Success needs a non-null response whose success flag is true. A
                                // null body shows settingfail whatever respCode is.
                                app.showToast(
                                    if (respData != null && respData.success) R.string.settingcomplete
                                    else R.string.settingfail
                                )
                            }
                        }
                    )
                } else {
                    BLeService.restoreFactory(object : TimeoutRunnable(15000) {
                        override fun business() {
                            pDialog.dismiss()
                            // When the timeout has fired, only the timeout toast shows; otherwise
                            // the connection state picks the message.
                            if (isTimeout()) {
                                ToastUtils.show(applicationContext, getString(R.string.connect_timeout))
                            } else {
                                if (!BLeService.isConnected() ) {
                                    ToastUtils.show(this@ResetFactoryActivity, R.string.p_conn_brush)
                                } else {
                                    // A brush that is still connected is disconnected, and
                                    // listeners get DEVICE_INFO_CLEAR with a null payload, unlike
                                    // deletion, which passes the serial.
                                    BLeService.disConnect()
                                    EventBus.post(EventBus.EventObject(BusEvent.DEVICE_INFO_CLEAR, null))
                                    ToastUtils.show(applicationContext, getString(R.string.settingcomplete))
                                }
                            }
                        }
                    })
                }
            }
        })
        dialog.show()
    }

    /**
     * Shows the message dialog before deleting the device.
     *
     */
    private fun deleteDeviceMessage() {
        // Deletion needs two confirmations: this MessageDialog, then the TDialog in
        // deleteDeviceConfirm.
        MessageDialog(this).apply {
            setConfirmClick { deleteDeviceConfirm() }
        }.show()
    }

    /**
     * Asks for confirmation, then deletes the device.
     *
     */
    private fun deleteDeviceConfirm() {
        val dialog = TDialog(this).apply {
            setTitle(getString(R.string.tab_dev_more_s_del))
            setMessage(getString(R.string.tab_dev_more_s_del_warning))
            setButton(getString(R.string.const_label_cancel), getString(R.string.const_label_sure))
        }
        dialog.show()
        dialog.setOnButtonClick(object : TDialog.OnButtonClick {
            override fun onClick(position: Int) {
                dialog.dismiss()
                // Unlike resetDevice, only position 1 goes on, so any other position just closes
                // the dialog.
                if (position == 1) {
                    val pd = CProgressDialog(this@ResetFactoryActivity).apply {
                        setMessage(R.string.dealing)
                        show()
                    }

                    val sn = sn
                    DeviceService().delDevices(sn, object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
                        override fun call(respCode: Int, respData: BaseNetResponseData<VoidResult>?) {
                            pd.dismiss()
                            // RespChecker judges the result from respCode and respData; on failure
                            // nothing is cleared or posted.
                            if (RespChecker(this@ResetFactoryActivity, respCode, respData).checkResult()) {

                                // The Bluetooth link is torn down only when the deleted device is
                                // the one in DataUtils.getInfoSn().
                                if (DataUtils.getInfoSn() == sn) {
                                    BLeService.disConnect()
                                    BLeService.reset()
                                }
                                // DEVICE_INFO_CLEAR is posted before DEVICE_DELETED, and both
                                // carry the deleted serial.
                                EventBus.post(EventBus.EventObject(BusEvent.DEVICE_INFO_CLEAR, sn))
                                EventBus.post(EventBus.EventObject(BusEvent.DEVICE_DELETED, sn))

                                // The screen closes only when the check passes and stays open
                                // otherwise.
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        }
                    })
                }
            }
        })
    }
}
