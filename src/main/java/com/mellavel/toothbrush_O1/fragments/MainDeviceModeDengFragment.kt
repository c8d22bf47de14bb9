/*
 * Shows and edits a wireless charger light's settings for one device: whether it is off, on steady
 * or breathing, its brightness and its delay time. onCreateView inflates the page, then initPOp
 * builds a slide-in panel and wires every button, then initCharLightInfo copies
 * BLeService.chargingLightInfo into the views. Each switch or panel confirm first checks Bluetooth
 * and that BLeService.sn equals this fragment's sn, then calls checkConnect and writes through
 * BLeService; the UI changes only after a reply that is neither timed out nor invalid. A
 * BLeService light listener and an EventBus event redraw the page, and both are removed in
 * onDestroy.
 */
package com.mellavel.toothbrush_O1.fragments

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.pojo.BrushBaseInfo
import com.mellavel.toothbrush_O1.pojo.CharLightInfo
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.utils.TimeLabelUtils
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.LightSwithView
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import views.AutoAdaptiveCheckBox
import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveRelativeLayout
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils
import views.SideslippingAllViewWindow

class MainDeviceModeDengFragment : BrushBaseFragment() {
    /**
     * Set through setActivity; initPOp and the click handlers dereference it with !!, so it must
     * be set before onCreateView runs.
     */
    private var activity: Activity? = null
    var mContentView: View? = null
    private var isAdd = false
    /**
     * Last light settings read from BLeService; the mode button reloads it before filling the
     * panel, so the panel opens with the service's current values.
     */
    private var mCharLightInfo: CharLightInfo? = null
    /**
     * Root of the slide-in settings panel, assigned in initPOp; reading it before onCreateView
     * throws because it is lateinit.
     */
    lateinit var mPOpVIew: View
    var mEvent: EventBus.Event? = null
    var mCharLightListener: BleServicePresenter.OnCharLightListener? = null
    /**
     * The order matters: the content view must be inflated before initPOp, which attaches click
     * listeners to its buttons, and both must exist before initCharLightInfo writes into them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContentView = inflater.inflate(R.layout.ac_main_frg_device_frg_deng, container, false)
        initPOp()
        initCharLightInfo()
        // As with mEvent, the listener of the previous view is removed first, and the last one in
        // onDestroy.
        mCharLightListener?.let { BLeService.removeOnCharLightListener(it) }
        mCharLightListener = object : BleServicePresenter.OnCharLightListener {
            // Light updates for another device are ignored, so the page only follows the device
            // whose sn matches BLeService.sn.
            override fun value(v: CharLightInfo?) {
                if (BLeService.sn.equals(sn)) {
                    mCharLightInfo = v
                    initCharLightInfo()
                }
            }
        }
        BLeService.addOnCharLightListener(mCharLightListener!!)
        if (mEvent != null) {
            EventBus.unRegister(mEvent!!)
        }
        mEvent = object : EventBus.Event {
            override fun event(obj: EventBus.EventObject) {
                // Only event types below 100 cause a redraw; all others are ignored.
                if (obj.eventType < 100) {
                    initCharLightInfo()
                }
            }
        }
        EventBus.register(mEvent!!)
        return mContentView
    }

    /**
     * Removes both callbacks registered in onCreateView so BLeService and EventBus stop calling
     * into this fragment's views after it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mEvent != null) {
            EventBus.unRegister(mEvent!!)
        }
        mCharLightListener?.let { BLeService.removeOnCharLightListener(it) }
    }

    /**
     * Requires BLeService.chargingLightInfo to be non-null; the !! throws otherwise. opened == 1
     * means steady light and opened == 2 means breathing; either one shows the desk-on icon, and
     * each checkbox reflects only its own mode, so at most one is checked.
     */
    fun initCharLightInfo() {
        mCharLightInfo = BLeService.chargingLightInfo
        val charLightInfo = BLeService.chargingLightInfo!!
        val isDeskOn = charLightInfo.opened == 1
        val isDeskBreathOn = charLightInfo.opened == 2
        val iconSrc = if (isDeskOn || isDeskBreathOn) R.drawable.wireless_charge_light_desk_on else R.drawable.wireless_charge_light_desk_off
        mContentView?.findViewById<ImageView>(R.id.wireless_charge_light_desk)?.setImageResource(iconSrc)
        mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.swi_char).setChecked(isDeskOn)
        mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.btn_breath_light_check).setChecked(isDeskBreathOn)
        // In breathing mode the brightness rows are hidden, so this call keeps their visibility in
        // step with the checkbox set just above.
        showBreathLight(isDeskBreathOn)
        mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_swi_light).setText(charLightInfo.light.toString() + "")
        mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_swi_hour).setText(charLightInfo.delayHour.toString() + "")
        mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_swi_mins).setText(charLightInfo.delayMins.toString() + "")
    }


    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun setAdd(isAdd: Boolean) {
        this.isAdd = isAdd
    }

    fun isAdd(): Boolean {
        return isAdd
    }

    private fun initPOp() {
        val sideslippingAllViewWindow = SideslippingAllViewWindow(activity)
        mPOpVIew = LayoutInflater.from(activity).inflate(R.layout.ac_main_frg_device_pop_mode_deng, null)
        // The panel size is 1059 design units scaled by the screen's size scale, and hide(0)
        // starts it closed.
        sideslippingAllViewWindow.addMenuView(mPOpVIew, (AutoAdaptiveSizeUtils.getSizeScale(activity) * 1059f).toInt())
        sideslippingAllViewWindow.hide(0)
        // Hour choices are 00 to 05 and minute choices 00 to 59, so each wheel index equals the
        // number it shows; the mode button and the confirm button rely on this when converting
        // between values and wheel positions.
        val levelHour = ArrayList<String>()
        for (index in 0..5) {
            levelHour.add(if (index < 10) "0$index" else "" + index)
        }
        val levelMins = ArrayList<String>()
        for (index in 0..59) {
            levelMins.add(if (index < 10) "0$index" else "" + index)
        }
        val sizeScale = AutoAdaptiveSizeUtils.getSizeScale(null)
        Log.e("des", "itemHeight " + 540 * sizeScale / 5)
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_hour).setLabel(activity!!.resources.getString(R.string.const_time_hour))
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_mins).setLabel(activity!!.resources.getString(R.string.const_time_mini))
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_mins).setLineSpacingMultiplier(2.0f)
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_mins).layoutParams.width = (280 * sizeScale).toInt()
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_hour).layoutParams.width = (280 * sizeScale).toInt()
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_hour).setLineSpacingMultiplier(2.0f)
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_hour).setTextSize(60f * sizeScale / activity!!.resources.displayMetrics.density)
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_hour).setLabelSize(36f * sizeScale)
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_hour).setDividerColor(Color.parseColor("#F7F8FB"))
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_mins).setDividerColor(Color.parseColor("#F7F8FB"))
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_mins).setTextSize(60f * AutoAdaptiveSizeUtils.getSizeScale(null) / activity!!.resources.displayMetrics.density)
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_mins).setLabelSize(36f * sizeScale)
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_hour).setAdapter(ArrayWheelAdapter<String?>(levelHour))
        mPOpVIew.findViewById<WheelView>(R.id.v_wheel_mins).setAdapter(ArrayWheelAdapter<String?>(levelMins))
        // The panel has two sub-pages, the delay wheels and the brightness slider; this entry
        // shows the delay page and hides the brightness page, and the entry below does the
        // reverse.
        mPOpVIew.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_showcldeysetting).setOnClickListener {
            mPOpVIew.findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_light_setting).setVisibility(View.GONE)
            mPOpVIew.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_cldeysetting).setVisibility(View.VISIBLE)
        }
        // When the panel is built while this device is already breathing, the brightness entry is
        // hidden because breathing mode has no brightness setting.
        if (BLeService.chargingLightInfo!!.opened == 2 && BLeService.sn.equals(sn)) {
            mPOpVIew.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_show_light_setting).setVisibility(View.GONE)
        }
        mPOpVIew.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_show_light_setting).setOnClickListener {
            mPOpVIew.findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_light_setting).setVisibility(View.VISIBLE)
            mPOpVIew.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_cldeysetting).setVisibility(View.GONE)
        }
        mPOpVIew.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_cancel).setOnClickListener { sideslippingAllViewWindow.hide() }
        // Builds a full CharLightInfo from the panel and writes it in one call; nothing is sent
        // when Bluetooth is not ready or the sn does not match.
        mPOpVIew.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_sure).setOnClickListener(View.OnClickListener {
            if (BLeManager.checkBleDeviceNormal(activity!!)) {
                if (!BLeService.sn.equals(sn))return@OnClickListener
                val dialog = CProgressDialog(activity!!)
                dialog.setMessage(R.string.setting)
                dialog.show()
                // Maps the slider's 0 to 1 progress onto brightness 25 to 100, truncating the
                // result; for example, progress 0.73 gives 25 + 54.75 = 79.75, which is stored as
                // 79.
                val lightValue = (25 + 75 * mPOpVIew.findViewById<LightSwithView>(R.id.v_lightsetting).getProgress()).toInt()
                val hour = mPOpVIew.findViewById<WheelView>(R.id.v_wheel_hour).currentItem
                val mins = mPOpVIew.findViewById<WheelView>(R.id.v_wheel_mins).currentItem
                val charLightInfo = CharLightInfo()
                charLightInfo.light = lightValue
                charLightInfo.delayHour = hour
                charLightInfo.delayMins = mins
                // The panel can only be opened while one of the two modes is on, so an unchecked
                // steady switch here means breathing, which is stored as 2.
                charLightInfo.opened = if (mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.swi_char).isChecked) 1 else 2
                checkConnect { b ->
                    if (!b) {
                        dialog.dismiss()
                        app.showToast(R.string.settingfail)
                    } else {
                        // 15000 is passed as the timeout. business() checks isTimeout() first, so
                        // on timeout it only dismisses the dialog, hides the panel and shows a
                        // toast; when the setting info is not valid it skips the redraw.
                        BLeService.writeChargingLightInfo(charLightInfo, object : TimeoutRunnable(15000) {
                            override fun business() {
                                dialog.dismiss()
                                sideslippingAllViewWindow.hide()

                                if (isTimeout() ) {
                                    ToastUtils.show(activity!!,activity!!.getString(R.string.connect_timeout))
                                    return
                                }
                                if(!BLeService.getBrushSettingInfo().volid){
                                    ToastUtils.show(activity!!,R.string.p_conn_brush);
                                    return
                                }
                                // On success the whole page is redrawn from
                                // BLeService.chargingLightInfo rather than from the values just
                                // sent.
                                initCharLightInfo()
                            }
                        })
                    }
                }
            }
        })
        // Toggles steady mode, writing 1 to turn it on and 0 to turn it off.
        mContentView!!.findViewById<LinearLayout>(R.id.btn_switch).setOnClickListener(View.OnClickListener {
            if (BLeManager.checkBleDeviceNormal(activity!!)) {
                if (!BLeService.sn.equals(sn))return@OnClickListener
                val dialog = CProgressDialog(mContentView!!.context)
                dialog.setMessage(R.string.setting)
                dialog.showDelay(350)
                // The target state is the inverse of the current checkbox; the checkbox itself
                // changes only after a successful reply, so a failed or timed-out write leaves the
                // switch as it was.
                val checkValue = !mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.swi_char).isChecked
                checkConnect { b ->
                    if (!b) {
                        dialog.dismiss()
                        app.showToast(R.string.settingfail)
                    } else {
                        BLeService.writeChargingLightEnable(if (checkValue) 1 else 0, object : TimeoutRunnable(15000) {
                            override fun business() {
                                dialog.dismiss()
                                if (isTimeout()) {
                                    ToastUtils.show(activity!!,activity!!.getString(R.string.connect_timeout))
                                    return
                                }
                                if(!BLeService.getBrushSettingInfo().volid){
                                    ToastUtils.show(activity!!,R.string.p_conn_brush);
                                    return
                                }
                                mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.swi_char).setChecked(checkValue)
                                // The device holds a single mode value, so turning steady on also
                                // clears the breathing checkbox and shows the brightness rows
                                // again.
                                if (checkValue) {
                                    mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.btn_breath_light_check).setChecked(false)
                                    showBreathLight(false)
                                }
                                val isDeskOn = checkValue
                                val iconSrc = if (isDeskOn) R.drawable.wireless_charge_light_desk_on else R.drawable.wireless_charge_light_desk_off
                                val wirelessChargeLightDesk = mContentView?.findViewById<ImageView?>(R.id.wireless_charge_light_desk)
                                wirelessChargeLightDesk?.setImageResource(iconSrc)
                            }
                        })
                    }
                }
            }
        })
        // Toggles breathing mode in the same way as the steady switch, but writes 2 to turn it on
        // and 0 to turn it off.
        mContentView!!.findViewById<LinearLayout>(R.id.btn_breath_light_switch).setOnClickListener(View.OnClickListener {
            if (BLeManager.checkBleDeviceNormal(activity!!)) {
                if (!BLeService.sn.equals(sn))return@OnClickListener
                val dialog = CProgressDialog(mContentView!!.context)
                dialog.setMessage(R.string.setting)
                dialog.showDelay(350)
                val checkValue = !mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.btn_breath_light_check).isChecked
                checkConnect { b ->
                    if (!b) {
                        dialog.dismiss()
                        app.showToast(R.string.settingfail)
                    } else {
                        BLeService.writeChargingLightEnable(if (checkValue) 2 else 0, object : TimeoutRunnable(15000) {
                            override fun business() {
                                dialog.dismiss()
                                if (isTimeout()) {
                                    ToastUtils.show(activity!!,activity!!.getString(R.string.connect_timeout))
                                    return
                                }
                                if(!BLeService.getBrushSettingInfo().volid){
                                    ToastUtils.show(activity!!,R.string.p_conn_brush);
                                    return
                                }
                                mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.btn_breath_light_check).setChecked(checkValue)
                                showBreathLight(checkValue)
                                // Turning breathing on clears the steady checkbox, since only one
                                // mode can be active at a time.
                                if (checkValue) {
                                    mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.swi_char).setChecked(false)
                                }
                                val isDeskBreathOn = checkValue
                                val iconSrc = if (isDeskBreathOn) R.drawable.wireless_charge_light_desk_on else R.drawable.wireless_charge_light_desk_off
                                val wireless_charge_light_desk = mContentView?.findViewById<ImageView?>(R.id.wireless_charge_light_desk)
                                wireless_charge_light_desk?.setImageResource(iconSrc)
                            }
                        })
                    }
                }
            }
        })
        // Opens the settings panel only when steady or breathing mode is on; otherwise it shows a
        // tip and returns.
        mContentView!!.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectmode).setOnClickListener(View.OnClickListener {
            if (!BLeService.sn.equals(sn))return@OnClickListener
            if (mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.swi_char).isChecked || mContentView!!.findViewById<AutoAdaptiveCheckBox>(R.id.btn_breath_light_check).isChecked) {} else {
                ToastUtils.show(activity!!, R.string.device_light_setting_tip)
                return@OnClickListener
            }
            mCharLightInfo = BLeService.chargingLightInfo
            // Shows the current delay as text; for example, delayHour 2 and delayMins 5 give "2",
            // the hour label chosen for 2, "5", then the minute label chosen for 5.
            mPOpVIew.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_delaytime).setText("" + mCharLightInfo!!.delayHour + TimeLabelUtils.getHourLable(activity!!, mCharLightInfo!!.delayHour) + mCharLightInfo!!.delayMins + TimeLabelUtils.getMinsLable(activity!!, mCharLightInfo!!.delayMins))
            mPOpVIew.findViewById<WheelView>(R.id.v_wheel_hour).setCurrentItem(mCharLightInfo!!.delayHour)
            mPOpVIew.findViewById<WheelView>(R.id.v_wheel_mins).setCurrentItem(mCharLightInfo!!.delayMins)
            // Inverts the brightness mapping used by the confirm button; for example, light 79
            // gives (79 - 25) / 75 = 0.72.
            mPOpVIew.findViewById<LightSwithView>(R.id.v_lightsetting).setPercent((mCharLightInfo!!.light - 25) / 75f)
            mPOpVIew.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_v_light).setText(mCharLightInfo!!.light.toString() + "%")
            // Breathing mode hides both the brightness entry and the brightness page; any other
            // mode shows both.
            if (mCharLightInfo!!.opened == 2) {
                mPOpVIew.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_show_light_setting).setVisibility(View.GONE)
                mPOpVIew.findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_light_setting).setVisibility(View.GONE)
            } else {
                mPOpVIew.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_show_light_setting).setVisibility(View.VISIBLE)
                mPOpVIew.findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_light_setting).setVisibility(View.VISIBLE)
            }
            sideslippingAllViewWindow.show()
        })
        // Starting slider position for the panel, which the mode button replaces with the device's
        // value before the panel is shown.
        mPOpVIew.findViewById<LightSwithView>(R.id.v_lightsetting).setPercent(0.73f)
        mPOpVIew.findViewById<LightSwithView>(R.id.v_lightsetting).setOnProgressChangedListener(object : LightSwithView.OnProgressChangedListener {
            override fun pross(percent: Float) {
                // Keeps the percent label in step with the slider, using the same 25 + 75 ×
                // percent mapping and truncation as the confirm button.
                mPOpVIew.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_v_light).setText(((25 + 75 * percent).toInt()).toString() + "%")
            }
        })
    }

    /**
     * Hides the brightness value, its number and its symbol in breathing mode, and shows them
     * otherwise.
     */
    fun showBreathLight(isShow: Boolean) {
        if (isShow) {
            mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.tv_light_value).setVisibility(View.GONE)
            mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_swi_light).setVisibility(View.GONE)
            mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_swi_light_symbol).setVisibility(View.GONE)
        } else {
            mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.tv_light_value).setVisibility(View.VISIBLE)
            mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_swi_light).setVisibility(View.VISIBLE)
            mContentView!!.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_swi_light_symbol).setVisibility(View.VISIBLE)
        }
    }

    fun refreshBrushBaseInfo(info: BrushBaseInfo) {
    }

    /**
     * Does nothing before the view is created; INVISIBLE keeps the page's layout space while
     * hiding it.
     */
    fun show(isShow: Boolean) {
        if (mContentView != null) {
            mContentView!!.setVisibility(if (isShow) View.VISIBLE else View.INVISIBLE)
        }
    }


}
