/*
 * Shows the brush's current cleaning mode and lets the user change it through a popup window.
 * onCreateView inflates the layout, builds the popup once through initPOp, registers a bus
 * listener and then draws the current state from BLeService's setting info. The popup keeps two
 * indices: mPopSelectedIndex is the device's current mode and mPopWillSelectIndex is the user's
 * pending choice. Confirming writes the pending choice plus one to the device and, if that
 * succeeds, redraws the icon and background. The listener registered in onCreateView is removed in
 * onDestroy.
 */
package com.mellavel.toothbrush_O1.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.pojo.BrushBaseInfo
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.EventBus.Event
import com.mellavel.toothbrush_O1.utils.EventBus.EventObject
import com.mellavel.toothbrush_O1.widgets.AdjustSizeView
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView
import views.SideslippingAllViewWindow

class MainDeviceModeCleanFragment : BrushBaseFragment() {
    /**
     * The getter is emitted under the JVM name getActivity_2, so this property adds no
     * getActivity() method. It is never assigned in this class, yet initPOp and the click handlers
     * dereference it with !!, so it must be set before onCreateView runs.
     */
    @get:JvmName("getActivity_2")
    var activity: Activity? = null
    var mPDialog: CProgressDialog? = null
    var mModeSelectWindow: SideslippingAllViewWindow? = null
    var mContentView: View?= null
    /**
     * Six slots, one per mode: slot i stands for device mode i + 1. initPOp fills them, and
     * initPopData and the item clicks toggle the tick views.
     */
    var mPopSelects:Array<View?> = arrayOfNulls(6)
    var mPopItems:Array<View?> = arrayOfNulls(6)
    /**
     * A value of -1 means no mode is known yet. initPopData sets both indices to vMode - 1 before
     * the popup is shown, so the confirm button sees no change until an item is tapped.
     */
    var mPopSelectedIndex = -1
    var mPopWillSelectIndex = -1
    var isAdd = false
    var mEvent: Event? = null
    /**
     * The four background tables and icons share one order, so each is indexed by vMode - 1. getBg
     * picks a table by brush colour and app language.
     */
    val blackZhBgRes = intArrayOf(R.drawable.clean_mode_zh_black_01_auto,
        R.drawable.clean_mode_zh_black_02_clean,
        R.drawable.clean_mode_zh_black_03_bright,
        R.drawable.clean_mode_zh_black_04_sensitive,
        R.drawable.clean_mode_zh_black_05_slow,
        R.drawable.clean_mode_zh_black_06_knead)
    val whiteZhBgRes = intArrayOf(R.drawable.clean_mode_zh_white_01_auto,
        R.drawable.clean_mode_zh_white_02_clean,
        R.drawable.clean_mode_zh_white_03_bright,
        R.drawable.clean_mode_zh_white_04_sensitive,
        R.drawable.clean_mode_zh_white_05_slow,
        R.drawable.clean_mode_zh_white_06_knead)
    val blackEnBgRes = intArrayOf(R.drawable.clean_mode_en_black_01_auto,
        R.drawable.clean_mode_en_black_02_clean,
        R.drawable.clean_mode_en_black_03_bright,
        R.drawable.clean_mode_en_black_04_sensitive,
        R.drawable.clean_mode_en_black_05_slow,
        R.drawable.clean_mode_en_black_06_knead)
    val whiteEnBgRes = intArrayOf(R.drawable.clean_mode_en_white_01_auto,
        R.drawable.clean_mode_en_white_02_clean,
        R.drawable.clean_mode_en_white_03_bright,
        R.drawable.clean_mode_en_white_04_sensitive,
        R.drawable.clean_mode_en_white_05_slow,
        R.drawable.clean_mode_en_white_06_knead)

    /**
     * Icons are used in the same order as labels. When the device info is cleared or the device is
     * deleted, the listener falls back to icons[0].
     */
    val icons = intArrayOf(
        R.drawable.icon_24_mode_zsy, R.drawable.icon_24_mode_qingjie,
        R.drawable.icon_gray_sum,
        R.drawable.icon_24_mode_mingan,
        R.drawable.icon_24_mode_shuhuan, R.drawable.icon_24_mode_anmo
    )
    val labels = intArrayOf(R.string.tab_dev_mode_zsy, R.string.tab_dev_mode_qj,  R.string.tab_dev_mode_light,
        R.string.tab_dev_mode_mingan,
        R.string.tab_dev_mode_shuhuan, R.string.tab_dev_mode_anmo
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContentView = inflater.inflate(R.layout.ac_main_frg_device_frg_clean, container, false)
        initPOp()
        // A recreated view would otherwise leave the earlier listener registered next to the new
        // one.
        if(mEvent != null){
            EventBus.unRegister(mEvent!!)
        }
        mEvent = object:Event{
            override fun event(obj: EventObject) {
                if(obj.eventType == BusEvent.DEVICE_INFO_CLEAR ||
                    obj.eventType == BusEvent.DEVICE_DELETED){
                    mContentView!!.findViewById<AutoAdaptiveSizeImageView>(R.id.ic_mode).setBackgroundResource(icons[0])
                }
            }
        }
        EventBus.register(mEvent!!)
        // The !! throws if BLeService holds no setting info yet.
        refreshBrushBaseInfo(BLeService.getBrushSettingInfo()!!)
        return mContentView
    }

    private fun initPOp(){
        // The popup and its listeners are built once per content view; later calls from the select
        // button do nothing here.
        if(mModeSelectWindow != null && mContentView!!.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectmode).hasOnClickListeners()){
            return
        }
        // The window and its inflater both need activity to be set at this point.
        mModeSelectWindow = SideslippingAllViewWindow(activity);
        mModeSelectWindow!!.initMenuView(LayoutInflater.from(activity).inflate(R.layout.ac_main_frg_device_pop_mode_clean, null))
        mModeSelectWindow!!.menuView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_pop_cancel).setOnClickListener{
            mModeSelectWindow!!.hide()
        }
        mModeSelectWindow!!.menuView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_pop_sure).setOnClickListener{
            // The tap is ignored silently unless the BLE check passes and the connected device's
            // serial equals this fragment's sn.
            if(!(BLeManager.checkBleDeviceNormal(activity!!) && BLeService.sn == sn)){
                return@setOnClickListener
            }
            if(mPopSelectedIndex == mPopWillSelectIndex){ //没有更改
                mModeSelectWindow!!.hide()
            }else{
            // device vibration modes are numbered from 1
            var commond = mPopWillSelectIndex + 1
            mPDialog = CProgressDialog(mContentView!!.context)
            mPDialog!!.setMessage(R.string.setting)
            mPDialog!!.show()
            checkConnect {
                if(it){
                    // The write allows 10000 ms. business() handles both the reply and the
                    // timeout, checking isTimeout() first, and it always dismisses the progress
                    // dialog.
                    BLeService.writeVibrationMode(commond, object: TimeoutRunnable(10000){
                        override fun business() {
                            mPDialog?.dismiss()
                            mPDialog = null
                            if(isTimeout()){
                                ToastUtils.show(activity!!, activity!!.getString(R.string.connect_timeout))
                            }else{
                                // The write counts as successful only when the refreshed setting
                                // info is still marked valid.
                                if(BLeService.getBrushSettingInfo()!!.volid){
                                    mModeSelectWindow!!.hide()
                                    refreshBrushBaseInfo(BLeService.getBrushSettingInfo()!!)
                                    ToastUtils.show(activity!!, R.string.settingcomplete)
                                    // The background is taken from the pending index, while
                                    // refreshBrushBaseInfo above works from the device's reported
                                    // vMode. Both give the same result when the write was applied.
                                    val resBg = getBg(mPopWillSelectIndex)
                                    mContentView?.findViewById<AdjustSizeView>(R.id.clean_bg)?.setBackgroundResource(resBg)
                                }else{
                                    ToastUtils.show(activity!!, R.string.p_conn_brush)
                                }
                            }
                        }
                    })
                }else{
                    mPDialog?.dismiss()
                    mPDialog = null
                    app.showToast(R.string.settingfail)
                }
            }
            }
        }

        mPopSelects[0] = mModeSelectWindow!!.findViewById<AutoAdaptiveSizeImageView>(R.id.txt_select1)
        mPopSelects[1] = mModeSelectWindow!!.findViewById<AutoAdaptiveSizeImageView>(R.id.txt_select2)
        mPopSelects[2] = mModeSelectWindow!!.findViewById<AutoAdaptiveSizeImageView>(R.id.txt_select3)
        mPopSelects[3] = mModeSelectWindow!!.findViewById<AutoAdaptiveSizeImageView>(R.id.txt_select4)
        mPopSelects[4] = mModeSelectWindow!!.findViewById<AutoAdaptiveSizeImageView>(R.id.txt_select5)
        mPopSelects[5] = mModeSelectWindow!!.findViewById<AutoAdaptiveSizeImageView>(R.id.txt_select6)

        mPopItems[0] = mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_item1)
        mPopItems[1] = mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_item2)
        mPopItems[2] = mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_item3)
        mPopItems[3] = mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_item4)
        mPopItems[4] = mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_item5)
        mPopItems[5] = mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.lay_item6)
        // Tapping an item only records the pending index and shows that item's tick alone. Nothing
        // is sent until the confirm button is pressed.
        for(cI in 0 until mPopItems.size){
            mPopItems[cI]!!.setOnClickListener{
                mPopWillSelectIndex = cI
                for(cIII in 0 until mPopSelects.size){
                    mPopSelects[cIII]!!.visibility = if(mPopWillSelectIndex == cIII) View.VISIBLE else View.INVISIBLE
                }
            }
        }
        // When the setting info is not valid, base info is fetched first with a 15000 ms timeout
        // and the popup opens only if the info has become valid. In both paths initPopData resets
        // the pending choice to the current mode before show().
        mContentView!!.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectmode).setOnClickListener{
            if(BLeManager.checkBleDeviceNormal(activity!!) && BLeService.sn == sn){
                if(!BLeService.getBrushSettingInfo()!!.volid){
                    mPDialog = CProgressDialog(mContentView!!.context)
                    mPDialog!!.setMessage(R.string.connecting)
                    mPDialog!!.show()
                    BLeService.getBaseInfo(object : TimeoutRunnable(15000){
                        override fun business() {
                            mPDialog?.dismiss()
                            mPDialog = null
                            if(isTimeout()){
                                ToastUtils.show(activity!!, activity!!.getString(R.string.connect_timeout))
                            }else{
                                if(BLeService.getBrushSettingInfo()!!.volid){
                                    // Since the popup already exists and this button has a
                                    // listener, this call returns at once.
                                    initPOp()
                                    initPopData()
                                    mModeSelectWindow!!.show()
                                }else{
                                    ToastUtils.show(activity!!, R.string.p_conn_brush)
                                }
                            }
                        }
                    })
                }else{
                    initPOp()
                    initPopData()
                    mModeSelectWindow!!.show()
                }
            }



        }

    }

    /**
     * When the device is not connected, only the background is reset to the first mode, and only
     * if deviceInfo is present. When it is connected, the popup ticks are synced and the icon and
     * background follow vMode.
     */
    fun refreshBrushBaseInfo(info: BrushBaseInfo){
        checkConnect {
            if(!it){
                if(deviceInfo != null){
                    val resBg = getBg(0)
                    mContentView?.findViewById<AdjustSizeView>(R.id.clean_bg)?.setBackgroundResource(resBg)
                }
                return@checkConnect
            }
            initPopData()
            mContentView?.run {
                if (BLeService.getBrushSettingInfo()!!.volid) {
                    //模式选择
                    val index = BLeService.getBrushSettingInfo()!!.vMode - 1
                    // A vMode outside 1..6 (for example 0, which gives index -1) leaves the icon
                    // and background as they are, because that index would fall outside the
                    // tables.
                    if(index<0 || index >= labels.size){
                        return@run
                    }
                    findViewById<AutoAdaptiveSizeImageView>(R.id.ic_mode).setBackgroundResource(icons[index])

                    val resBg = getBg(index)
                    mContentView?.findViewById<AdjustSizeView>(R.id.clean_bg)?.setBackgroundResource(resBg)
                }
            }
        }



    }

    // background depends on the brush colour and the app language
    private fun getBg(index: Int):Int {
        // This method does no bounds check: the index must be 0..5. refreshBrushBaseInfo checks
        // it, and the confirm path passes only an index set by a popup item.
        return if(DeviceUtils.isWhite(sn)){
            if (app.isLanguageChinese()) {
                whiteZhBgRes[index]
            }else {
                whiteEnBgRes[index]
            }
        }else{
            if (app.isLanguageChinese()) {
                blackZhBgRes[index]
            }else {
                blackEnBgRes[index]
            }
        }
    }

    private fun initPopData(){
        // A vMode of -1 leaves both indices and the ticks untouched. Otherwise, for example, vMode
        // 4 gives index 3 and only the fourth tick is visible.
        if(BLeService.getBrushSettingInfo()!!.vMode == -1){
            return
        }
        mPopSelectedIndex = BLeService.getBrushSettingInfo()!!.vMode - 1
        mPopWillSelectIndex = mPopSelectedIndex
        for(cI in 0 until  mPopSelects.size){
            // Slots stay null until initPOp has filled them.
            if(mPopSelects[cI] != null){
                mPopSelects[cI]!!.visibility = if(mPopSelectedIndex  == cI) View.VISIBLE else View.INVISIBLE
            }

        }
    }

    fun show(show:Boolean){
        // INVISIBLE keeps the layout's space, unlike GONE.
        mContentView?.visibility = if(show) View.VISIBLE else View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration made in onCreateView.
        if(mEvent != null){
            EventBus.unRegister(mEvent!!)
        }
    }

    override fun onResume() {
        super.onResume()
        val address = BLeService.connectedAdddress
        // The view is refreshed only when the connected address equals this fragment's device MAC.
        // When deviceInfo is null, the comparison is against null.
        if(address == deviceInfo?.mac){
            refreshBrushBaseInfo(BLeService.getBrushSettingInfo()!!)
        }
    }
}
