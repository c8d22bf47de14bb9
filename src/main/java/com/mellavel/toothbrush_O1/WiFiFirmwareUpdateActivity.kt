/*
 * Shows a WiFi brush's firmware state and lets the user switch automatic updates on or off or
 * start a manual update. onCreate wires the update button and calls checkNewVersion. That method
 * reads the serial from the "flag_sn" extra, loads the cached brush info from WiFiCommData and
 * binds the auto-update checkbox. It then takes firmware data passed in the intent, or asks
 * SystemPresenter for it, and hands it to showFirmwareInfo. Tapping the update button opens a
 * confirm dialog through showDialog, and confirming runs updateFirmware.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.text.Html
import android.text.util.Linkify
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.pojo.WiFiFirmwareUpdateResult
import com.mellavel.toothbrush_O1.pojo.result.WiFiBrushInfo
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.AppUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.TDialog

class WiFiFirmwareUpdateActivity: NoTitleBarBaseActivity(), View.OnClickListener {

    private var mResult: WiFiFirmwareUpdateResult? = null // 固件更新对象
    /**
     * Holds the dialog while it is showing and is reset to null once a button is clicked, so
     * showDialog can tell whether one is already open.
     */
    var mDialog: TDialog? = null // 版本更新窗体

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_firmware_wifi)
        findViewById<TextView>(R.id.update_btn).setOnClickListener(this)
        checkNewVersion()
    }

    /**
     * 展示窗体
     *
     * @param title     标题
     * @param msg       消息内容
     * @param isSuccess 点击第一个按钮后是否关闭页面
     * @param callback  回调
     */
    private fun showDialog(title: Int, msg: Int, isSuccess: Boolean = false , callback: () -> Unit) {
        // If a dialog is already visible the call returns early, so repeated triggers never stack
        // a second dialog.
        mDialog?.run{
           if( isShowing) return
        }

        // Nothing is shown once the activity is finishing, which avoids attaching a window to a
        // dying activity.
        if (!isFinishing) {
            runOnUiThread {
                TDialog(this).run{
                    val strTitle = resources.getString(title)
                    setTitle(strTitle)
                    messageTextView.autoLinkMask = Linkify.WEB_URLS
                    messageTextView.highlightColor = 0
                    messageTextView.setText(msg)
                    // Only one button is added, so the click index is expected to be 0.
                    setButton(resources.getString(R.string.const_label_sure), null)

                    setOnButtonClick(object : TDialog.OnButtonClick {
                        override fun onClick(index: Int) {
                            dismiss()
                            callback.invoke()
                            // Cleared after the callback so the next showDialog call is not
                            // blocked by the isShowing check above.
                            mDialog = null

                            // With the default isSuccess of false, as onClick uses it, the page
                            // stays open after confirming.
                            if (isSuccess && index == 0) {
                                finish()
                            }
                        }
                    })
                    show()
                    mDialog = this
                }
            }
        }
    }


    private fun checkNewVersion() {
        val flag_sn_text = intent.getStringExtra("flag_sn") ?: ""

        // 获取设备信息
        val brushInfo: WiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(flag_sn_text) ?: return

        // 自动更新
        findViewById<CheckBox>(R.id.auto_update_cb).isChecked = brushInfo.isAutoUpdate
        // The manual update group is visible only while automatic updates are off.
        displayManualUpdate(!brushInfo.isAutoUpdate)
        findViewById<CheckBox>(R.id.auto_update_cb).setOnCheckedChangeListener { _, isChecked ->
            val progressDialog = CProgressDialog(this)
            progressDialog.setMessage(R.string.setting)
            progressDialog.show()

            SystemPresenter().setWiFiAutoUpdate(flag_sn_text, isChecked,
                object : ResultCallBack<BaseNetResponseData<CommResult>>() {
                    override fun call(
                        returnCode: Int,
                        data: BaseNetResponseData<CommResult>?
                    ) {
                        progressDialog.dismiss()
                        if (data != null && data.success) {
                            // The cached object is changed in place only on success, with 1
                            // meaning auto and 0 meaning manual, so other screens reading
                            // WiFiCommData see the new mode.
                            if (isChecked) brushInfo.updateMode = 1
                            else  brushInfo.updateMode = 0

                            displayManualUpdate(!isChecked)
                            app.showToast(R.string.settingcomplete)
                        } else {
                            app.showToast(R.string.settingfail)
                        }
                    }
                })
        }


        // 获取版本更新数据
        val version = intent.getParcelableExtra<WiFiFirmwareUpdateResult>("flag_data")
        val mv = intent.getStringExtra("flag_version")

        // 检查版本数据
        if (flag_sn_text.isBlank()) return

        // If the caller passed no "flag_data", the server is queried with the cached brush
        // version. Otherwise the passed result is used together with "flag_version", or "" if that
        // extra is missing.
        if (version == null) {
            SystemPresenter().checkWiFiFirmwareUpdate(flag_sn_text, DeviceUtils.getDeviceType(flag_sn_text),
                brushInfo.mv, object : ResultCallBack<BaseNetResponseData<WiFiFirmwareUpdateResult>>() {
                    override fun call(returnCode: Int,
                                      respData: BaseNetResponseData<WiFiFirmwareUpdateResult>?) {
                        if (respData !=  null) {
                            // A response with null data is ignored, so both version groups keep
                            // their layout defaults.
                            respData.data?.run{showFirmwareInfo(this, brushInfo.mv)}
                        }
                    }
                })
        } else {
            showFirmwareInfo(version, mv ?:"")
        }
    }

    // 切换Group
    fun displayManualUpdate(show: Boolean) {
        findViewById<FrameLayout>(R.id.update_manual_group).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showFirmwareInfo(version: WiFiFirmwareUpdateResult, oldVersion: String) {
        mResult = version
        // Exactly one of the two groups is made visible, depending on whether
        // AppUtils.isNewVersion returns true for the cached and offered versions. The new group
        // shows the offered version and its HTML description. The other group shows the current
        // version.
        if (AppUtils.isNewVersion(oldVersion, version.version)) {
            findViewById<LinearLayout>(R.id.no_update_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.update_group).visibility = View.VISIBLE

            findViewById<TextView>(R.id.version_tv_new).text =
                resources.getString(R.string.version_placeholder, version.version)
            findViewById<TextView>(R.id.update_desc_tv).text = Html.fromHtml(version.describe)
        } else {
            findViewById<LinearLayout>(R.id.no_update_group).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.update_group).visibility = View.GONE

            findViewById<TextView>(R.id.version_tv).text =
                resources.getString(R.string.version_placeholder, oldVersion)
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == com.mellavel.toothbrush2.R.id.update_btn) {
            // The button's tag acts as a once-only flag: after the first tap sets it to true,
            // later taps return here and do not open the dialog again.
            if (view.tag != null && view.tag as Boolean&& view.tag == true) return
            view.tag = true
            showDialog(R.string.update_device, R.string.auto_update_msg) { updateFirmware() }
        }
    }

    /**
     * The serial and cached info are read again here; if no cached info exists, the method returns
     * without any request or progress dialog.
     */
    private fun updateFirmware() {
        val flag_sn_text = intent.getStringExtra("flag_sn") ?: ""
        val result = WiFiCommData.getWiFiBrushInfo(flag_sn_text) ?: return
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.setting)
        progressDialog.show()

        SystemPresenter().updateWiFiFirmware(flag_sn_text, result.mv,
            object : ResultCallBack<BaseNetResponseData<CommResult>>() {
                override fun call(
                    returnCode: Int,
                    data: BaseNetResponseData<CommResult>?
                ) {
                    // The button switches to the grey "waiting for update" look as soon as any
                    // response arrives, without checking data or returnCode.
                    progressDialog.dismiss()
                    findViewById<TextView>(R.id.update_btn).setText(R.string.wait_for_update)
                    findViewById<TextView>(R.id.update_btn)
                        .setTextColor(resources.getColor(R.color.gray_99))
                    findViewById<TextView>(R.id.update_btn)
                        .setBackgroundResource(R.drawable.btn_update_bg_gray)
                }
            })
    }
}
