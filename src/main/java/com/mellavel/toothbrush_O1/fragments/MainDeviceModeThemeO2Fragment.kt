/*
 * Shows a device's theme background and lets the user pick one of nine themes from a slide-in
 * menu, then sends the choice through SystemPresenter. onCreateView inflates the layout, builds
 * the menu in initPOp, registers an EventBus listener and paints the cached theme for the serial
 * number taken from the "flag_sn" argument. The highlighted menu item is held 1-based in
 * mWillSelectIndex, while cached theme values, resource lookups and refreshPopSelectItem use
 * 0-based indices, so each hand-off adds or subtracts one. The listener registered in onCreateView
 * is unregistered in onDestroy.
 */
package com.mellavel.toothbrush_O1.fragments

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.AdjustSizeView
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils
import views.SideslippingAllViewWindow

class MainDeviceModeThemeO2Fragment : BrushBaseFragment() {

    lateinit var mModeSelectWindow: SideslippingAllViewWindow
    var mContentView: View? = null
    @get:JvmName("getActivity_2")
    var activity: Activity? = null
    var mEvent: EventBus.Event? = null
    var mThemeBgView: View? = null
    var isAdd = false

    val labels = intArrayOf(
        R.string.clock_black, R.string.clock_blue, R.string.clock_pink, R.string.clock_green,
        R.string.date_blue, R.string.date_pink, R.string.date_green,
        R.string.the_sj, R.string.the_zg1)

    /**
     * Background images indexed by the 0-based theme value; getThemeBgRes reads this array
     * directly, so a value above 8 throws ArrayIndexOutOfBoundsException.
     */
    private val whiteZhThemeBgRes = intArrayOf(
        R.mipmap.theme_o2_zh_01,  R.mipmap.theme_o2_zh_02, R.mipmap.theme_o2_zh_03,
        R.mipmap.theme_o2_zh_04, R.mipmap.theme_o2_zh_05, R.mipmap.theme_o2_zh_06,
        R.mipmap.theme_o2_zh_07, R.mipmap.theme_o2_zh_08, R.mipmap.theme_o2_zh_09)

    /**
     * 1-based number of the item highlighted in the menu; item clicks and btn_selectmode write it,
     * and the save button reads it.
     */
    var mWillSelectIndex = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContentView = inflater.inflate(R.layout.ac_main_frg_device_frg_theme_o2, container, false)
        mThemeBgView = mContentView?.findViewById(com.mellavel.toothbrush2.R.id.theme_bg)
        initPOp()
        // If the view is created again, the earlier listener is removed first so only one stays
        // registered with EventBus.
        mEvent?.let { EventBus.unRegister(it) }
        mEvent = object : EventBus.Event {
            override fun event(obj: EventBus.EventObject) {
                if (obj.eventType == BusEvent.DEVICE_INFO_CLEAR
                    || obj.eventType == BusEvent.DEVICE_DELETED) {

                } else if (obj.eventType == BusEvent.DEVICE_INFO_BATTERY) {

                }
            }
        }
        EventBus.register(mEvent!!)

        // Paints the theme cached for this device as soon as the view exists; nothing changes if
        // no info is cached.
        refreshBrushBaseInfo(getWiFiSn())
        return mContentView
    }

    private fun initPOp() {
        val activity = activity ?: return
        val scale = AutoAdaptiveSizeUtils.getSizeScale(activity)
        val metrics = DeviceUtils.getScreenMetrics(activity)!!
        // Three items share the width left after 168 and 240 scaled units; for a 1080 px wide
        // screen at scale 1 this gives (1080 - 168 - 240) / 3 = 224 px.
        val pItemWidth = (metrics.widthPixels - 168 * scale - 240 * scale) / 3f
        val bitmap = BitmapFactory.decodeResource(activity!!.getResources(), R.drawable.ic_brush_sc_dq)
        // Keeps the bitmap's aspect ratio, so a 100x150 bitmap with a 224 px width gives an item
        // height of 336 px.
        val pItemHeight = pItemWidth / bitmap.width * bitmap.height
        mModeSelectWindow = SideslippingAllViewWindow(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.ac_main_frg_device_pop_mode_theme_o2, null)
        // Fixed 386 scaled units plus three rows of items; with 336 px rows that is 1394 px, which
        // a 1920 px high screen caps at 0.70 * 1920 = 1344 px.
        var menuHeight = (scale * 386 + pItemHeight * 3).toInt()
        val limit = (0.70 * metrics.heightPixels)
        if (menuHeight > limit) {
            menuHeight = limit.toInt()
        }
        mModeSelectWindow!!.addMenuView(view, menuHeight)
        // Starts the menu hidden until btn_selectmode opens it.
        mModeSelectWindow!!.hide(0)
        val cancel = mModeSelectWindow!!.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_pop_cancel)
        cancel.setOnClickListener(View.OnClickListener { view -> mModeSelectWindow!!.hide() })

        val save = mModeSelectWindow!!.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_sure)
        save.setOnClickListener(View.OnClickListener { view ->

            val selIndex = mWillSelectIndex - 1
            val dialog = CProgressDialog(mContentView!!.getContext())
            dialog.setMessage(R.string.setting)
            dialog.showDelay(350L)

            val sn = getWiFiSn()

            // Applies the theme remotely; the local cache and background change only after a
            // successful reply.
            SystemPresenter().setWiFiTheme(sn, selIndex, object : ResultCallBack<BaseNetResponseData<CommResult>>() {

                    override fun call(code: Int, result: BaseNetResponseData<CommResult>?) {
                        // The progress dialog is dismissed on every reply, whether it succeeds or
                        // not.
                        dialog.dismiss()
                        if (result != null && result.success) {
                            mModeSelectWindow!!.hide()
                            val wiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(sn)
                            // Updating the cached info means the next opening of the menu
                            // highlights the theme just saved.
                            wiFiBrushInfo?.themeBackground = selIndex
                            ToastUtils.show(this@MainDeviceModeThemeO2Fragment.activity!!, R.string.settingcomplete)

                            val bgRes = getThemeBgRes(selIndex)
                            mThemeBgView?.setBackgroundResource(bgRes)
                            refreshBrushBaseInfo(selIndex)
                        } else {
                            // Reached both for a null result and for a reply whose success flag is
                            // false; the menu stays open so the user can retry.
                            ToastUtils.show(this@MainDeviceModeThemeO2Fragment.activity!!,
                                this@MainDeviceModeThemeO2Fragment.activity!!.getString(R.string.settingfail))
                        }
                    }
                })
        })

        // item1 is listed twice so that itemN sits at index N (1-based selection index)
        for ((index, value) in arrayOf(
            mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.item1),
            mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.item1),
            mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.item2),
            mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.item3),
            mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.item4),
            mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.item5),
            mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.item6),
            mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.item7),
            mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.item8),
            mModeSelectWindow!!.findViewById<AutoAdaptiveLinearLayout>(R.id.item9),
        ).withIndex()) {
            // setOnClickListener replaces any earlier listener, so item1 keeps the one from index
            // 1, and itemN ends up setting mWillSelectIndex to N and highlighting N - 1.
            value!!.setOnClickListener(View.OnClickListener { v ->
                mWillSelectIndex = index
                refreshPopSelectItem(index - 1)
            })
        }

        // Opening the menu syncs the highlight with the cached theme, so an unsaved choice from an
        // earlier opening is discarded.
        val selectmode = mContentView!!.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectmode)
        selectmode.setOnClickListener(View.OnClickListener { v ->
            val sn = getWiFiSn()
            val wiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(sn)
            // With no cached info the theme counts as 0; a cached value of 3 sets mWillSelectIndex
            // to 4 and marks ic_select4 and ic_4.
            var selIndex = wiFiBrushInfo?.themeBackground ?: 0
            Log.i("des", "当前的theme $selIndex")
            mWillSelectIndex = selIndex + 1
            refreshPopSelectItem(selIndex)
            mModeSelectWindow!!.show()
        })
    }

    /**
     * Takes a 0-based index and marks at most one of the nine check icons and frames; a value
     * outside 0..8, such as -1, clears them all.
     */
    fun refreshPopSelectItem(selIndex: Int) {
        mModeSelectWindow!!.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select1).setVisibility(if ((selIndex == 0)) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow!!.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select2).setVisibility(if ((selIndex == 1)) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow!!.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select3).setVisibility(if ((selIndex == 2)) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow!!.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select4).setVisibility(if ((selIndex == 3)) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow!!.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select5).setVisibility(if ((selIndex == 4)) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow!!.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select6).setVisibility(if ((selIndex == 5)) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow!!.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select7).setVisibility(if ((selIndex == 6)) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow!!.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select8).setVisibility(if ((selIndex == 7)) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow!!.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select9).setVisibility(if ((selIndex == 8)) View.VISIBLE else View.INVISIBLE)

        // The check icons are updated even without an activity, but the frames need it to load the
        // bg_theme_shape drawable.
        val activity = activity
        if (activity == null) {
            return
        }

        mModeSelectWindow!!.getMenuView().findViewById<AdjustSizeView>(R.id.ic_1).setImageDrawable(if ((selIndex == 0)) activity!!.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow!!.getMenuView().findViewById<AdjustSizeView>(R.id.ic_2).setImageDrawable(if ((selIndex == 1)) activity!!.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow!!.getMenuView().findViewById<AdjustSizeView>(R.id.ic_3).setImageDrawable(if ((selIndex == 2)) activity!!.getDrawable(R.drawable.bg_theme_shape) else null)

        mModeSelectWindow!!.getMenuView().findViewById<AdjustSizeView>(R.id.ic_4).setImageDrawable(if ((selIndex == 3)) activity!!.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow!!.getMenuView().findViewById<AdjustSizeView>(R.id.ic_5).setImageDrawable(if ((selIndex == 4)) activity!!.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow!!.getMenuView().findViewById<AdjustSizeView>(R.id.ic_6).setImageDrawable(if ((selIndex == 5)) activity!!.getDrawable(R.drawable.bg_theme_shape) else null)

        mModeSelectWindow!!.getMenuView().findViewById<AdjustSizeView>(R.id.ic_7).setImageDrawable(if ((selIndex == 6)) activity!!.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow!!.getMenuView().findViewById<AdjustSizeView>(R.id.ic_8).setImageDrawable(if ((selIndex == 7)) activity!!.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow!!.getMenuView().findViewById<AdjustSizeView>(R.id.ic_9).setImageDrawable(if ((selIndex == 8)) activity!!.getDrawable(R.drawable.bg_theme_shape) else null)
    }

    /**
     * Ignores negative theme values and calls made before the view is inflated.
     */
    fun refreshBrushBaseInfo(themeType: Int) {
        if (mContentView == null || themeType <= -1) {
            return
        }
        val bgRes = getThemeBgRes(themeType)
        mThemeBgView?.setBackgroundResource(bgRes)
    }

    /**
     * Does nothing when no info is cached for the serial number.
     */
    fun refreshBrushBaseInfo(sn: String) {
        val wiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(sn) ?: return
        refreshBrushBaseInfo(wiFiBrushInfo!!.themeBackground)
    }

    private fun getWiFiSn(): String {
        // Falls back to an empty serial number when there are no arguments or the key is absent.
        return arguments?.getString("flag_sn") ?: ""
    }

    fun getThemeBgRes(idx: Int): Int {
        return whiteZhThemeBgRes[idx]
    }

    /**
     * Unregistering here keeps the bus from calling this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mEvent != null) {
            EventBus.unRegister(mEvent!!)
        }
    }

    /**
     * INVISIBLE rather than GONE, so the hidden content still keeps its place in the layout.
     */
    fun show(show: Boolean) {
        val v = mContentView
        if (v != null) {
            v.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
    }

}
