/*
 * Lets the user pick the default brushing length on two linked wheels, minutes and seconds, and
 * saves it to the toothbrush. onCreate reads the stored length in seconds, from cached Wi-Fi
 * device info or from Bluetooth settings, and turns it into positions on both wheels. Changing the
 * minute wheel swaps the second wheel's list. Saving turns the two positions back into seconds.
 * updateData then sends the value through SystemPresenter or BLeService, depending on the device
 * type.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils

class BzscActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    /**
     * Minute choices "00" to "04"; each position equals its minute value.
     */
    val hours = ArrayList<String>()
    /**
     * Second choices per minute position: 0 holds "30" to "59", 1 to 3 share one "00" to "59"
     * list, and 4 holds only "0", so the range runs from 30 seconds to 4 minutes.
     */
    val childs = HashMap<Int, ArrayList<String>>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_bzlen)
        val sn = sn
        var defLength = if (DeviceUtils.isO2(sn)) {
            WiFiCommData.getWiFiBrushInfo(sn)?.defaultBrushingTime ?: 0
        } else {
            BLeService.getBrushSettingInfo().defBrushlength
        }
        // The length arrives as a signed byte
        if (defLength < 0) defLength += 256
        // E.g. 75 seconds gives minute 1 and second 15.
        val hourL = defLength / 60
        val minuL = defLength % 60
        for (i in 0..4) {
            // With i at most 4 the first branch is always taken, so every entry has two digits.
            hours.add(if (i < 10) "0$i" else "" + i)
        }
        val minuList1 = ArrayList<String>()
        for (i in 30..59) minuList1.add(if (i < 10) "0$i" else "" + i)
        childs[0] = minuList1
        val minuList2 = ArrayList<String>()
        for (i in 0..59) minuList2.add(if (i < 10) "0$i" else "" + i)
        childs[1] = minuList2
        childs[2] = minuList2
        childs[3] = minuList2
        val minuList3 = ArrayList<String>()
        minuList3.add("0")
        childs[4] = minuList3
        var defPosition = 0
        try {
            // A length of 300 seconds or more has no entry in hours, so the caught exception
            // leaves the minute position at 0.
            defPosition = hours[hourL].toInt()
        } catch (e: Exception) {
        }
        var minuIndex = 0
        try {
            val minuStr = String.format("%02d", minuL)
            // The match is by text: 45 seconds under minute 0 finds "45" at index 15, but 240
            // seconds looks for "00", which the list ["0"] does not hold, so indexOf returns -1.
            minuIndex = childs[defPosition]?.indexOf(minuStr) ?: 0
        } catch (e: Exception) {
        }
        // This also covers lengths under 30 seconds, e.g. 20 is not in the first list, so the
        // wheel starts at "30".
        if (minuIndex < 0) minuIndex = 0
        val sizeScale: Float = AutoAdaptiveSizeUtils.getSizeScale(null)
        (findViewById<View>(R.id.v_wheel_hour) as WheelView).setLabel(resources.getString(R.string.const_time_mini))
        (findViewById<View>(R.id.v_wheel_mins) as WheelView).setLabel(resources.getString(R.string.const_time_sec))
        (findViewById<View>(R.id.v_wheel_mins) as WheelView).lineSpacingMultiplier = 2f
        val layoutParams = findViewById<View>(R.id.v_wheel_mins).layoutParams
        // Both wheels get the same width of 300 scaled by the adaptive size factor.
        layoutParams.width = (300 * sizeScale).toInt()
        val width = layoutParams.width
        findViewById<View>(R.id.v_wheel_hour).layoutParams.width = width
        (findViewById<View>(R.id.v_wheel_hour) as WheelView).lineSpacingMultiplier = 2f
        (findViewById<View>(R.id.v_wheel_hour) as WheelView).setTextSize(sizeScale * 60 / resources.displayMetrics.density)
        (findViewById<View>(R.id.v_wheel_hour) as WheelView).setLabelSize(sizeScale * 36)
        (findViewById<View>(R.id.v_wheel_hour) as WheelView).dividerColor = resources.getColor(R.color.white_f7)
        (findViewById<View>(R.id.v_wheel_mins) as WheelView).dividerColor = resources.getColor(R.color.white_f7)
        (findViewById<View>(R.id.v_wheel_mins) as WheelView).setTextSize(60 * AutoAdaptiveSizeUtils.getSizeScale(null) / resources.displayMetrics.density)
        (findViewById<View>(R.id.v_wheel_mins) as WheelView).setLabelSize(sizeScale * 36)
        (findViewById<View>(R.id.v_wheel_hour) as WheelView).adapter = ArrayWheelAdapter(hours)
        (findViewById<View>(R.id.v_wheel_hour) as WheelView).currentItem = defPosition
        (findViewById<View>(R.id.v_wheel_hour) as WheelView).isCyclic = false
        (findViewById<View>(R.id.v_wheel_mins) as WheelView).adapter = ArrayWheelAdapter(childs[hourL])
        (findViewById<View>(R.id.v_wheel_mins) as WheelView).currentItem = minuIndex
        (findViewById<View>(R.id.v_wheel_mins) as WheelView).isCyclic = false
        (findViewById<View>(R.id.v_wheel_hour) as WheelView).setOnItemSelectedListener { index: Int ->
            val childAdapter = ArrayWheelAdapter(childs[index])
            (findViewById<View>(R.id.v_wheel_mins) as WheelView).adapter = childAdapter
            // The second wheel keeps its position, not its value: index 15 reads "45" under minute
            // 0 but "15" under minute 1. Only the one-item list for 4 minutes is reset to 0.
            if (childAdapter.itemsCount == 1) (findViewById<View>(R.id.v_wheel_mins) as WheelView).currentItem = 0
        }
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_save).setOnClickListener { v: View? ->
            val hour = (findViewById<View>(R.id.v_wheel_hour) as WheelView).currentItem
            val minute = (findViewById<View>(R.id.v_wheel_mins) as WheelView).currentItem
            var value = 60 * 1
            try {
                // E.g. minute position 1 and second position 15 give 60 + 15 = 75; any exception
                // keeps the fallback of 60.
                value = hours[hour].toInt() * 60 + childs[hour]!![minute].toInt()
            } catch (e: Exception) {
            }
            Log.i("des", "value $value")
            updateData(value)
        }
    }

    private fun updateData(value: Int) {
        // The same device-type check as in onCreate picks the channel, so the value is written
        // back to where it was read from.
        if (DeviceUtils.isO2(sn)) {
            updateO2Data(value)
        } else updateBleData(value)
    }

    private fun updateBleData(value: Int) {
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.setting)
        dialog.showDelay(350)
        // business runs when the write is answered or when the 15 second limit passes, and
        // isTimeout tells the two apart.
        BLeService.writeBrushLen(value, object : TimeoutRunnable(15000) {
            override fun business() {
                dialog.dismiss()
                if (isTimeout) {
                    ToastUtils.show(applicationContext, getString(R.string.connect_timeout))
                } else {
                    ToastUtils.show(applicationContext, getString(R.string.settingcomplete))
                }
            }
        })
    }

    private fun updateO2Data(value: Int) {
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.setting)
        dialog.showDelay(350)
        val presenter = SystemPresenter()
        val sn = sn
        presenter.setBrushingTime(sn, value, object : ResultCallBack<BaseNetResponseData<CommResult>>() {
            override fun call(code: Int, r: BaseNetResponseData<CommResult>?) {
                dialog.dismiss()
                if (r != null && r.success) {
                    app.showToast(R.string.settingcomplete)
                    val wiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(sn)
                    if (wiFiBrushInfo != null) {
                        // Updating the cached info means the next onCreate reads the new length
                        // rather than the old one.
                        wiFiBrushInfo.defaultBrushingTime = value
                    }
                } else {
                    app.showToast(R.string.settingfail)
                }
            }
        })
    }

    override fun onClick(v: View) {
        // The id is taken from the R class of a different package.
        if (v.id == com.mellavel.toothbrush2.R.id.txt_buy) {
            startActivity(Intent(this, BuyDeviceActivity::class.java))
        }
    }
}
