/*
 * Bottom dialog that edits a CharLightInfo in place. Two checkboxes pick the mode, stored in
 * opened, a seek bar sets light, and two wheels set delayHour and delayMins. getRootView inflates
 * the binding, then init copies the current values into the views, fills the wheels and wires the
 * listeners. Each change is written straight into chargeInfo, so the confirm button only dismisses
 * and hands that same object to the registered callback.
 */
package com.mellavel.toothbrush_O1.ui.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.databinding.DialogBreathLightSettingBinding
import com.mellavel.toothbrush_O1.pojo.CharLightInfo
import com.mellavel.toothbrush_O1.utils.TimeLabelUtils
import com.mellavel.toothbrush_O1.widgets.BottomDialog

/**
 * @describe 呼吸灯设置
 */
class BreathLightSettingDialog(private val chargeInfo: CharLightInfo) : BottomDialog() {
    /**
     * Each click on clDelayClose flips this flag, so it must start in step with llWheelView's
     * initial visibility.
     */
    private var mWheelViewShowing = false
    /**
     * Set by setOnPositiveClickListener; while it is null, confirming only dismisses.
     */
    private var mPositiveClickListener: ((CharLightInfo?) -> Unit)? = null
    private lateinit var mBinding: DialogBreathLightSettingBinding

    override fun getRootView(): View {

        mBinding = DataBindingUtil.inflate(
            layoutInflater, R.layout.dialog_breath_light_setting, null, false
        )
        return mBinding.root
    }

    /**
     * Every helper below reads mBinding, so getRootView must already have set it.
     */
    override fun init() {
        super.init()
        initView()
        initListener()
    }

    private fun initView() {
        initCharLightInfo()
        initWheelView()
    }

    private fun initListener() {
        mBinding.tvSubmit.setOnClickListener {
            dismissAllowingStateLoss()
            // The callback receives the chargeInfo instance that the listeners mutated, not a copy
            // made here.
            mPositiveClickListener?.invoke(this.chargeInfo)
        }
        // Cancel only dismisses, and any edits already written into chargeInfo stay.
        mBinding.tvCancel.setOnClickListener { dismissAllowingStateLoss() }

        mBinding.clDelayClose.setOnClickListener {
            // Visibility is chosen from the old flag before it flips: from false the panel becomes
            // VISIBLE and the flag becomes true.
            mBinding.llWheelView.visibility = if (mWheelViewShowing) View.GONE else View.VISIBLE
            mWheelViewShowing = !mWheelViewShowing
        }
        mBinding.cbNormalLight.setOnClickListener {
            // Checking one box unchecks the other, but both may end up unchecked, which
            // updateChargeLight stores as opened 0.
            if (mBinding.cbNormalLight.isChecked) { mBinding.cbBreathLight.isChecked = false }
            updateChargeLight()
        }
        mBinding.cbBreathLight.setOnClickListener {
            if (mBinding.cbBreathLight.isChecked) { mBinding.cbNormalLight.isChecked = false }
            updateChargeLight()
        }
        mBinding.vWheelHour.setOnItemSelectedListener {
            // The wheel index equals the value because items run from index 0 to 5 for hours and 0
            // to 59 for minutes.
            chargeInfo.delayHour = it
            showDelayCloseText(it, mBinding.vWheelMins.currentItem)
        }
        mBinding.vWheelMins.setOnItemSelectedListener {
            chargeInfo.delayMins = it
            showDelayCloseText(mBinding.vWheelHour.currentItem, it)
        }
        mBinding.sbLight.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags write back, so setting progress in initCharLightInfo leaves
                // chargeInfo unchanged.
                if (fromUser) {
                    chargeInfo.light = progress
                    mBinding.tvLightValue.text = "${progress}%"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    private fun initCharLightInfo() {
        @SuppressLint("SetTextI18n")
        mBinding.sbLight.progress = chargeInfo.light
        mBinding.tvLightValue.text = "${chargeInfo.light}%"

        // A value of 1 checks normal and 2 checks breath; any other value leaves both unchecked.
        val lightMode1 = chargeInfo.opened == 1
        val lightMode2 = chargeInfo.opened == 2
        mBinding.cbNormalLight.isChecked = lightMode1
        mBinding.cbBreathLight.isChecked = lightMode2
        showDelayCloseText(chargeInfo.delayHour, chargeInfo.delayMins)
        // This also normalises opened: for example, a value of 3 checks neither box and is
        // rewritten to 0.
        updateChargeLight()
        mBinding.vWheelHour.currentItem = chargeInfo.delayHour
        mBinding.vWheelMins.currentItem = chargeInfo.delayMins

    }

    private fun initWheelView() {
        val options1Items: MutableList<String> = ArrayList()
        // Hour items run from "00" to "05", six entries.
        for (i in 0..5) {
            options1Items.add("0$i")
        }

        val options2Items: MutableList<String> = ArrayList()
        for (i in 0..59) {
            // Minutes below ten are zero-padded, so 7 becomes "07" and 12 stays "12".
            val value = if (i < 10) "0${i}" else i.toString()
            options2Items.add(value)
        }

        mBinding.vWheelHour.setLabel(resources.getString(R.string.const_time_hour))
        mBinding.vWheelMins.setLabel(resources.getString(R.string.const_time_mini))
        mBinding.vWheelMins.setLineSpacingMultiplier(2.0f)
        mBinding.vWheelHour.setLineSpacingMultiplier(2.0f)
        mBinding.vWheelHour.setTextSize(18f)
        // The label size is passed in pixels, so at density 3, 14 dp becomes 42.
        mBinding.vWheelHour.setLabelSize(dp2px(14f))
        mBinding.vWheelHour.setDividerColor(Color.parseColor("#F7F8FB"))
        mBinding.vWheelMins.setDividerColor(Color.parseColor("#F7F8FB"))
        mBinding.vWheelMins.setTextSize(18f)
        mBinding.vWheelMins.setLabelSize(dp2px(14f))
        mBinding.vWheelHour.currentItem = chargeInfo.delayHour
        mBinding.vWheelMins.currentItem = chargeInfo.delayMins

        mBinding.vWheelHour.setAdapter(ArrayWheelAdapter(options1Items))
        mBinding.vWheelMins.setAdapter(ArrayWheelAdapter(options2Items))
    }

    private fun showDelayCloseText(hourValue: Int, minsValue: Int) {
        // Hour 1 and minutes 30 give "1", then the hour label, then "30", then the minute label;
        // TimeLabelUtils picks each label from its value.
        val hour = "${hourValue}${TimeLabelUtils.getHourLable(requireContext(), hourValue)}"
        val mins = "${minsValue}${TimeLabelUtils.getMinsLable(requireContext(), minsValue)}"
        mBinding.tvDelayValue.text = hour + mins
    }

    private fun updateChargeLight() {
        val normalLightMode = mBinding.cbNormalLight.isChecked
        val breathLightMode = mBinding.cbBreathLight.isChecked
        // The brightness panel shows only in normal mode; INVISIBLE rather than GONE keeps its
        // space in the layout.
        mBinding.llLightSetting.visibility = if (normalLightMode ) View.VISIBLE else View.INVISIBLE

        // If both boxes are somehow checked, normal wins and opened becomes 1.
        when {
            normalLightMode -> chargeInfo.opened = 1
            breathLightMode -> chargeInfo.opened = 2
            else -> chargeInfo.opened = 0
        }

    }

    /**
     * Converts dp to px by the screen density, with no rounding.
     */
    private fun dp2px(dpValue: Float): Float {
        val scale = resources.displayMetrics.density
        return dpValue * scale
    }

    /**
     * Only the most recently registered callback is kept.
     */
    fun setOnPositiveClickListener(callback: (CharLightInfo?) -> Unit) {
        this.mPositiveClickListener = callback
    }

}
