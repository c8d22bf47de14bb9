/*
 * Collects a nickname and birth year for a device, then uploads them and records the binding. The
 * year selector stores the chosen year as an Int in the birth_year view's tag, and checkInput
 * reads it back from there. On a successful bind, checkInput saves the device through
 * DeviceBindManager and DataUtils, posts bus events and calls launchBindWiFi. onDestroy compares
 * the device saved in DataUtils with sn. If they differ and a flag_mac extra was given, it clears
 * the stored BLE records and disconnects. A successful bind therefore keeps the connection when
 * this screen closes.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.RespChecker
import com.mellavel.toothbrush_O1.pojo.VoidResult
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.DeviceService
import com.mellavel.toothbrush_O1.utils.BleDataUtils
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.WheelChooseListDialog
import java.util.Calendar
import views.AutoAdaptiveSizeTextView

class BindWiFiBrushInfoActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_bind_wifi_success)

        // The flag_data string extra is shown as the selected Wi-Fi name.
        var data = intent.getStringExtra("flag_data")
        (findViewById<View>(R.id.selected_wifi_name) as TextView).text = data

        val submit = findViewById<View>(R.id.btn_bind) as AutoAdaptiveSizeTextView
        submit.setOnClickListener(this)
        (findViewById<View>(R.id.birth_year) as TextView).setOnClickListener(this)

        val deviceName = DeviceUtils.getDeviceName(sn)
        (findViewById<View>(R.id.txt_whos) as TextView).text = resources.getString(R.string.device_bind_name, "", deviceName)

        (findViewById<View>(R.id.edt_nick) as EditText).setOnEditorActionListener({ _, _, keyEvent -> keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER })
    }

    /**
     * Only the bind button and the birth-year field are handled; clicks from any other view are
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.mellavel.toothbrush2.R.id.btn_bind -> checkInput()
            com.mellavel.toothbrush2.R.id.birth_year -> showYearSelector()
        }
    }

    /**
     * Builds parallel lists covering this year minus 80 through this year, inclusive. For a
     * current year Y that gives 81 entries, with Y at index 80.
     */
    private fun showYearSelector() {
        val years = ArrayList<String>(81)
        val ages = ArrayList<Int>(81)
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        for (age in thisYear - 80..thisYear) {
            ages.add(age)
            years.add(age.toString())
        }
        var current: Int? = null
        if (findViewById<TextView>(R.id.birth_year).tag is Int?) {
            current = findViewById<TextView>(R.id.birth_year).tag as Int?
        }
        // Preselects the previously chosen year if it is still in the list; otherwise it selects
        // the last entry, the current year.
        val index = if (current != null && years.indexOf(current.toString()) != -1) years.indexOf(current.toString()) else years.size - 1
        val dialog = WheelChooseListDialog(this, index, years)
        // position indexes both lists the same way, so the tag gets the Int form of the year text
        // just shown.
        dialog.setOnRegionChooseCallback { position, region ->
            findViewById<TextView>(R.id.birth_year).text = region
            findViewById<TextView>(R.id.birth_year).tag = ages[position]
        }
        dialog.show()
    }

    private fun checkInput() {
        val nick = (findViewById<View>(R.id.edt_nick) as EditText).text.toString()
        if (nick.isBlank()) {
            app.showToast(R.string.p_input_p_nick)
            return
        }
        // The tag stays null until a year has been picked in the selector, so this check makes
        // that choice mandatory.
        val age = findViewById<TextView>(R.id.birth_year).tag
        if (age == null) {
            app.showToast(R.string.select_birth_year)
            return
        }

        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.dealing)
        progressDialog.showDelay(350)
        val service = DeviceService()
        val sn = this.sn
        // Read now and dereferenced with !! only in the success branch, so the flag_mac extra must
        // be present for a successful bind.
        val mac = intent.getStringExtra("flag_mac")
        // 上传
        service.setAge(sn, age as Int, null)
        service.bindDevices(sn, nick, "local", age, null, object : ResultCallBack<BaseNetResponseData<VoidResult>>() {
            override fun call(err: Int, r: BaseNetResponseData<VoidResult>?) {
                progressDialog.dismiss()
                if (RespChecker(this@BindWiFiBrushInfoActivity, err, r).checkResult()) {
                    val info = DeviceInfo()
                    info.snCode = sn
                    info.type = "local"
                    info.mac = mac!!
                    info.nick = nick
                    DeviceBindManager.addBindInfo(info)
                    // Saving the device here makes DataUtils.getBindedDevice match sn, which is
                    // what stops onDestroy from clearing records and disconnecting.
                    DataUtils.saveBindedDevice(info)
                    DataUtils.saveInfoSn(sn)
                    DeviceBindManager.bindDevice(info.snCode)
                    EventBus.post(EventBus.EventObject(BusEvent.DEVICE_BINDED, sn))
                    // 全局刷新
                    EventBus.post(EventBus.EventObject(BusEvent.REFRESH_SN, sn))
                    // Passes false as the has-bind flag to the next screen.
                    launchBindWiFi(false, mac)
                } else {
                    if (r?.code == "2083") {
                    }
                }
            }
        })
    }


    /**
     * Passes sn, the has-bind flag as a Boolean under flag_data, and the MAC on to
     * BindWiFiBrushActivity.
     */
    fun launchBindWiFi(hasBind: Boolean, mac: String?) {
        val intent = Intent(this, BindWiFiBrushActivity::class.java)
        intent.putExtra("flag_sn", sn)
        intent.putExtra("flag_data", hasBind)
        intent.putExtra("flag_mac", mac)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        val mac = intent.getStringExtra("flag_mac")
        val info = DataUtils.getBindedDevice()
        // This is also true when no device has been saved, because a null snCode differs from any
        // non-null sn.
        if (info?.snCode != sn) {
            // Cleanup is skipped when the screen was opened without a flag_mac extra.
            if (!mac.isNullOrBlank()) {
                // 未绑定 抹去记录并断开连接
                BleDataUtils.removeMac()
                // Stored values are overwritten with empty strings rather than removed.
                BleDataUtils.saveSn("")
                BleDataUtils.saveDevName("")
                BLeService.disWifiBleConnect(mac!!)
            }
        }
    }
}
