/*
 * Shows a screen for naming the connected device and sends a bind request when the bind button is
 * tapped. onCreate fills in the device name and sets up a click listener. The listener checks the
 * nickname, shows a progress dialog and calls DeviceService.bindDevices. Its callback dismisses
 * the dialog and, only if RespChecker accepts the response, records the binding through
 * DeviceBindManager, posts two EventBus events and opens MainActivity.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import views.AutoAdaptiveSizeEditText
import views.AutoAdaptiveSizeTextView

class BindBrushActivity : NoTitleBarBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_binddev)
        // Falls back to an empty string when BLeService.sn is null, so the name lookup never
        // receives null here.
        val deviceName = DeviceUtils.getDeviceName(BLeService.sn ?: "")
        (findViewById<View>(R.id.txt_whos) as AutoAdaptiveSizeTextView).text = getString(R.string.device_bind_name, "", deviceName)

        (findViewById<View>(R.id.btn_bind) as AutoAdaptiveSizeTextView).setOnClickListener {
            val nick = (findViewById<View>(R.id.edt_nick) as AutoAdaptiveSizeEditText).text
            // Whitespace-only input is rejected with a toast before any dialog or network call is
            // made.
            if (nick.trim().isBlank()) {
                ToastUtils.show(this@BindBrushActivity, R.string.p_input_p_nick)
                return@setOnClickListener
            }
            val progressDialog = CProgressDialog(this)
            progressDialog.setMessage(R.string.dealing)
            // The dialog is shown through showDelay(350) and dismissed first thing in the
            // callback, whether the request succeeded or failed.
            progressDialog.showDelay(350)
            val service = DeviceService()
            // Requires BLeService.sn to be non-null when the button is tapped; unlike the name
            // lookup above, this step has no fallback.
            val sn = BLeService.sn!!
            // The nickname is read and trimmed again, so the value sent to the server is the same
            // one stored in DeviceInfo on success.
            val nickName = (findViewById<View>(R.id.edt_nick) as AutoAdaptiveSizeEditText).text.trim().toString()
            service.bindDevices(sn, nickName, "local", object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
                override fun call(err: Int, r: BaseNetResponseData<VoidResult>?) {
                    progressDialog.dismiss()
                    // Local state changes only when RespChecker accepts the error code and
                    // response; on failure nothing happens after the dialog is dismissed.
                    if (RespChecker(this@BindBrushActivity, err, r).checkResult()) {
                        val info = DeviceInfo()
                        info.snCode = sn
                        info.type = "local"
                        // Requires BLeService.connectedAdddress to be non-null once the server
                        // accepts the binding.
                        info.mac = BLeService.connectedAdddress!!
                        info.nick = nickName
                        DeviceBindManager.addBindInfo(info)
                        // The info is added to DeviceBindManager before bindDevice is called with
                        // its snCode.
                        DeviceBindManager.bindDevice(info.snCode)
                        // DEVICE_BINDED is posted before REFRESH_SN, and both carry the same sn.
                        EventBus.post(EventBus.EventObject(BusEvent.DEVICE_BINDED, sn))
                        // 全局刷新
                        EventBus.post(EventBus.EventObject(BusEvent.REFRESH_SN, sn))
                        // Opens MainActivity without calling finish on this screen.
                        startActivity(Intent(this@BindBrushActivity, MainActivity::class.java))
                    }
                }
            })
        }
        (findViewById<View>(R.id.edt_nick) as AutoAdaptiveSizeEditText).setOnEditorActionListener({ _, _, keyEvent -> keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER })
    }

}
