/*
 * Shows seven notification switches, each backed by one bit of a 7-bit mask kept in mConfigData.
 * On create, the mask arrives from SystemPresenter as a binary rule string, is parsed into
 * mConfigData, and changeState ticks the boxes. Each click builds a new mask with that box's bit
 * set or cleared, sends it as a zero-padded 7-digit binary string, and only commits it to
 * mConfigData once the server confirms. On failure, the box is switched back and a toast is shown.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.pojo.result.NotifyMessageConfigResult
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import views.AutoAdaptiveCheckBox

/**
 * 消息提醒设置
 */
class NotifySettingActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    /**
     * It stays 0 until a load succeeds, and is only written by successful load and save callbacks.
     */
    var mConfigData = 0x00 //配置信息
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Goes through the base class, which also wires an optional back button.
        setContentView(R.layout.ac_main_frg_mine_ac_noty_set)
        initView()

        //加载配置信息
        getNotifyConfig()
    }

    /**
     * All seven boxes share one listener, and onClick tells them apart by view identity.
     */
    private fun initView() {
        val clickListener = this
        findViewById<AutoAdaptiveCheckBox>(R.id.device_electric_check).setOnClickListener(clickListener)
        findViewById<AutoAdaptiveCheckBox>(R.id.brush_head_exchange_check).setOnClickListener(clickListener)
        findViewById<AutoAdaptiveCheckBox>(R.id.firmware_update_check).setOnClickListener(clickListener)
        findViewById<AutoAdaptiveCheckBox>(R.id.brush_uncomplete_report_check).setOnClickListener(clickListener)
        findViewById<AutoAdaptiveCheckBox>(R.id.brush_interval_check).setOnClickListener(clickListener)
        findViewById<AutoAdaptiveCheckBox>(R.id.tooth_solid_check).setOnClickListener(clickListener)
        findViewById<AutoAdaptiveCheckBox>(R.id.brush_sum_check).setOnClickListener(clickListener)
    }

    override fun onClick(v: View?) {
        // The cast relies on only the checkboxes registered in initView calling back here; a
        // CompoundButton has already toggled when its click listener runs, so isChecked is the new
        // state.
        val checkbox = v as CheckBox
        val isChecked = checkbox.isChecked
        if (checkbox === findViewById<View>(R.id.device_electric_check)) {
            //设备电量
            changeNotifyState(FLAG_DEVICE_ELECTRIC, isChecked, checkbox)
        } else if (checkbox === findViewById<View>(R.id.brush_head_exchange_check)) {
            //更换刷头
            changeNotifyState(FLAG_BRUSH_HEAD_EXCHANGE, isChecked, checkbox)
        } else if (checkbox === findViewById<View>(R.id.firmware_update_check)) {
            //固件更新
            changeNotifyState(FLAG_FIRMWARE_UPDATE, isChecked, checkbox)
        } else if (checkbox === findViewById<View>(R.id.brush_uncomplete_report_check)) {
            //未完成刷牙报告
            changeNotifyState(FLAG_BRUSH_UNCOMPLETE_REPORT, isChecked, checkbox)
        } else if (checkbox === findViewById<View>(R.id.brush_interval_check)) {
            //刷牙间隔
            changeNotifyState(FLAG_BRUSH_INTERVAL, isChecked, checkbox)
        } else if (checkbox === findViewById<View>(R.id.tooth_solid_check)) {
            //牙齿凝固度
            changeNotifyState(FLAG_TOOTH_SOLID, isChecked, checkbox)
        } else if (checkbox === findViewById<View>(R.id.brush_sum_check)) {
            //刷牙总数据
            changeNotifyState(FLAG_BRUSH_SUM, isChecked, checkbox)
        }
    }

    /**
     * Example: with mConfigData 0x41, unchecking the device-electric box gives 0x41 and not 0x40 =
     * 0x01, which is sent as "0000001".
     */
    private fun changeNotifyState(flag: Int, isChecked: Boolean, compoundButton: CompoundButton) {
        val count = if (isChecked) {
            mConfigData.or(flag)
        } else {
            mConfigData.and(flag.inv())
        }
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.setting)
        progressDialog.showDelay(0)
        val systemPresenter = SystemPresenter()
        var s = count.toString(2)
        val stringBuilder = StringBuilder()
        // 补齐为7位二进制字符串
        if (s.length < 7) {
            val len = 7 - s.length
            for (i in 0 until len) {
                stringBuilder.append("0")
            }
            s = stringBuilder.append(s).toString()
        }
        systemPresenter.setNotifyConfig(s, object : ResultCallBack<BaseResult?>() {
            override fun call(code: Int, result: BaseResult?) {
                progressDialog.dismiss()
                // Because mConfigData was not changed before the request, reverting the box keeps
                // the screen and the mask in agreement.
                if (result == null || result.success != true) {
                    app.showToast(R.string.settingfail)
                    compoundButton.isChecked = !isChecked
                } else {
                    // Parsing the padded string gives back the same value as count.
                    mConfigData = s.toInt(2)
                }
            }
        })
    }

    private fun getNotifyConfig() {
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.loading)
        progressDialog.showDelay(251)
        val systemPresenter = SystemPresenter()
        systemPresenter.getNotifyConfig(object : ResultCallBack<NotifyMessageConfigResult?>() {
            override fun call(i: Int, notifyMessageConfigResult: NotifyMessageConfigResult?) {
                progressDialog.dismiss()
                if (notifyMessageConfigResult == null || notifyMessageConfigResult.success != true) {
                    app.showToast(R.string.load_notify_msg_fail)
                    return
                }
                val count = notifyMessageConfigResult.data?.rule
                // A null, empty or non-binary rule becomes 0, so every box ends up unchecked;
                // "1010011" gives 0x53, which checks device electric, firmware update, brush sum
                // and the unfinished report.
                mConfigData = (count ?: "").toIntOrNull(2)?:0x00
                changeState(mConfigData)
            }
        })
    }

    //根据配置刷新各开关状态
    fun changeState(data: Int) {
        // These literal masks mirror the FLAG constants in the companion object, so both have to
        // be changed together.
        findViewById<AutoAdaptiveCheckBox>(R.id.device_electric_check).isChecked =
            data and 0x40 != 0
        findViewById<AutoAdaptiveCheckBox>(R.id.brush_head_exchange_check).isChecked =
            data and 0x20 != 0
        findViewById<AutoAdaptiveCheckBox>(R.id.firmware_update_check).isChecked =
            data and 0x10 != 0
        findViewById<AutoAdaptiveCheckBox>(R.id.brush_uncomplete_report_check).isChecked =
            data and 0x01 != 0
        findViewById<AutoAdaptiveCheckBox>(R.id.brush_interval_check).isChecked =
            data and 0x08 != 0
        findViewById<AutoAdaptiveCheckBox>(R.id.tooth_solid_check).isChecked =
            data and 0x04 != 0
        findViewById<AutoAdaptiveCheckBox>(R.id.brush_sum_check).isChecked =
            data and 0x02 != 0
    }

    /**
     * Bits 6 to 4 are device electric, brush head and firmware, while brush interval, tooth solid
     * and brush sum take bits 3 to 1, and the unfinished report takes bit 0.
     */
    companion object {
        private const val FLAG_DEVICE_ELECTRIC = 0x1 shl 6 //设备电量
        private const val FLAG_BRUSH_HEAD_EXCHANGE = 0x1 shl 5 //更换刷头
        private const val FLAG_FIRMWARE_UPDATE = 0x1 shl 4 //固件更新
        private const val FLAG_BRUSH_UNCOMPLETE_REPORT = 0x1 shl 0 //未完成刷牙报告
        private const val FLAG_BRUSH_INTERVAL = 0x1 shl 3 //刷牙间隔
        private const val FLAG_TOOTH_SOLID = 0x1 shl 2 //牙齿凝固度
        private const val FLAG_BRUSH_SUM = 0x1 shl 1 //刷牙总数
    }
}
