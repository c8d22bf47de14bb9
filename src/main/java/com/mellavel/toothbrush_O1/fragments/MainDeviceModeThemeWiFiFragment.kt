/*
 * Shows a WiFi brush's theme background and lets the user pick one of nine themes from a slide-in
 * popup, then sends the choice to the server. onCreateView inflates the layout, builds the popup
 * through initPOp and paints the background from the theme cached in WiFiCommData for the serial
 * number passed as the "flag_sn" argument. Opening the popup reads the cached theme, ticks it and
 * seeds mWillSelectIndex, and item taps move both the tick and the index. Confirm turns the
 * 1-based index into a 0-based mode and calls SystemPresenter.setWiFiTheme; on success it writes
 * the mode back into the cache and repaints. getThemeBgRes picks the drawable from four nine-entry
 * tables, keyed by the color letter DeviceUtils.getColor returns for the serial number.
 */
package com.mellavel.toothbrush_O1.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.pojo.result.WiFiBrushInfo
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

class MainDeviceModeThemeWiFiFragment : BrushBaseFragment() {

    var isAdd = false

    // JVM getter renamed so it does not clash with Fragment.getActivity()
    @get:JvmName("getActivity_2")
    var activity: Activity? = null

    var mContentView: View? = null

    var mEvent: EventBus.Event? = null

    lateinit var mModeSelectWindow: SideslippingAllViewWindow

    /**
     * 1-based selection, 1..9. The default of 1 maps to theme 0. Opening the popup sets it to
     * the cached theme.
     */
    var mWillSelectIndex = 1
    /**
     * Pink-device backgrounds, indexed by the 0-based theme mode 0..8; the other three tables and
     * labels keep this order, so one index selects the same theme in each.
     */
    private val pinkThemeBgRes: IntArray = intArrayOf(
        R.drawable.p_theme_wifi_bg_pink_1_clock_black,
        R.drawable.p_theme_wifi_bg_pink_2_clock_blue,
        R.drawable.p_theme_wifi_bg_pink_3_clock_pink,
        R.drawable.p_theme_wifi_bg_pink_4_clock_green,
        R.drawable.p_theme_wifi_bg_pink_5_date_blue,
        R.drawable.p_theme_wifi_bg_pink_6_date_pink,
        R.drawable.p_theme_wifi_bg_pink_7_date_green,
        R.drawable.p_theme_wifi_bg_pink_8_data,
        R.drawable.p_theme_wifi_bg_pink_9_china
    )
    private val blueThemeBgRes: IntArray = intArrayOf(
        R.drawable.p_theme_wifi_bg_blue_1_clock_black,
        R.drawable.p_theme_wifi_bg_blue_2_clock_blue,
        R.drawable.p_theme_wifi_bg_blue_3_clock_pink,
        R.drawable.p_theme_wifi_bg_blue_4_clock_green,
        R.drawable.p_theme_wifi_bg_blue_5_date_blue,
        R.drawable.p_theme_wifi_bg_blue_6_date_pink,
        R.drawable.p_theme_wifi_bg_blue_7_date_green,
        R.drawable.p_theme_wifi_bg_blue_8_data,
        R.drawable.p_theme_wifi_bg_blue_9_china
    )
    private val greenThemeBgRes: IntArray = intArrayOf(
        R.drawable.p_theme_wifi_bg_green_1_clock_black,
        R.drawable.p_theme_wifi_bg_green_2_clock_blue,
        R.drawable.p_theme_wifi_bg_green_3_clock_pink,
        R.drawable.p_theme_wifi_bg_green_4_clock_green,
        R.drawable.p_theme_wifi_bg_green_5_date_blue,
        R.drawable.p_theme_wifi_bg_green_6_date_pink,
        R.drawable.p_theme_wifi_bg_green_7_date_green,
        R.drawable.p_theme_wifi_bg_green_8_data,
        R.drawable.p_theme_wifi_bg_green_9_china
    )
    private val whiteThemeBgRes: IntArray = intArrayOf(
        R.drawable.p_theme_wifi_bg_white_1_clock_black,
        R.drawable.p_theme_wifi_bg_white_2_clock_blue,
        R.drawable.p_theme_wifi_bg_white_3_clock_pink,
        R.drawable.p_theme_wifi_bg_white_4_clock_green,
        R.drawable.p_theme_wifi_bg_white_5_date_blue,
        R.drawable.p_theme_wifi_bg_white_6_date_pink,
        R.drawable.p_theme_wifi_bg_white_7_date_green,
        R.drawable.p_theme_wifi_bg_white_8_data,
        R.drawable.p_theme_wifi_bg_white_9_china
    )
    /**
     * Receives the chosen background; it is null until onCreateView finds theme_bg, and every
     * repaint checks it first.
     */
    internal var mThemeBgView: View? = null
    /**
     * Label string resources in the same 0..8 order as the background tables.
     */
    val labels = intArrayOf(
        R.string.clock_black,
        R.string.clock_blue,
        R.string.clock_pink,
        R.string.clock_green,
        R.string.date_blue,
        R.string.date_pink,
        R.string.date_green,
        R.string.the_sj,
        R.string.the_zg1
    )


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Kept in a field because the popup listeners, refreshBrushBaseInfo and show all read it
        // later.
        mContentView = inflater.inflate(R.layout.ac_main_frg_device_frg_theme_wifi, container, false)
        mThemeBgView = mContentView!!.findViewById(com.mellavel.toothbrush2.R.id.theme_bg)
        // Must run after mContentView is set, since it attaches the open-popup listener to
        // btn_selectmode inside it and the confirm handler takes its context.
        initPOp()

        // Dropping any earlier listener first keeps a recreated view from leaving two
        // registrations on the bus.
        if (mEvent != null) EventBus.unRegister(mEvent!!)
        mEvent = object : EventBus.Event {
            override fun event(event: EventBus.EventObject) {
                if (event.eventType == BusEvent.DEVICE_INFO_CLEAR || event.eventType == BusEvent.DEVICE_DELETED) {
                } else if (event.eventType == BusEvent.DEVICE_INFO_BATTERY) {
                }
            }
        }

        // Registered here and unregistered in onDestroy.
        EventBus.register(mEvent!!)
        // Paints the cached theme at once; if the serial number has no cached info, the layout's
        // own background stays.
        refreshBrushBaseInfo(wiFiSn)
        return mContentView
    }

    private fun initPOp() {
        val activity = this.activity
        activity ?: return
        val scale = AutoAdaptiveSizeUtils.getSizeScale(activity)
        val displayMetrics = DeviceUtils.getScreenMetrics(activity)!!
        // Width of one grid cell: screen width minus 84 and 120 scaled units on both sides, split
        // over three columns. With width 1080 and scale 1 this is (1080 - 168 - 240) / 3 = 224.
        var fixSize =
            (displayMetrics.widthPixels.toFloat() - 84f * 2f * scale - 120f * 2f * scale) / 3f
        val bitmap: Bitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_brush_sc_dq)
        // Scales the cell height to the aspect ratio of ic_brush_sc_dq; a 200 by 300 bitmap turns
        // 224 into 224 / 200 * 300 = 336.
        fixSize = (fixSize / bitmap.width * bitmap.height.toFloat())
        mModeSelectWindow = SideslippingAllViewWindow(activity)
        val view: View = LayoutInflater.from(activity)
            .inflate(R.layout.ac_main_frg_device_pop_mode_theme_wifi, null)
        // Three rows of cells plus 193 scaled units at top and bottom: 336 * 3 + 386 = 1394.
        var popSize = (fixSize * 3f + 193f * 2f * scale).toInt()
        // Caps the popup at 70% of screen height; on a 1920-pixel screen 1394 becomes 1344.
        if (popSize > displayMetrics.heightPixels * 0.7) popSize = (displayMetrics.heightPixels * 0.7).toInt()
        mModeSelectWindow.addMenuView(view, popSize)
        // The popup starts hidden and appears only when btn_selectmode calls show.
        mModeSelectWindow.hide(0)
        mModeSelectWindow.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_pop_cancel)
            .setOnClickListener { mModeSelectWindow.hide() }
        mModeSelectWindow.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_sure).setOnClickListener {
            // Converts the 1-based selection to the 0-based mode sent to the server and used for
            // backgrounds, so index 3 becomes mode 2.
            val mode = mWillSelectIndex - 1

            val dialog = CProgressDialog(
                mContentView!!.context
            )
            dialog.setMessage(R.string.setting)
            dialog.showDelay(350)
            // Read once so the cache update in the callback uses the same serial number as the
            // request.
            val sn = wiFiSn
            SystemPresenter().setWiFiTheme(
                sn,
                mode,
                object : ResultCallBack<BaseNetResponseData<CommResult>>() {
                    public override fun call(
                        code: Int,
                        result: BaseNetResponseData<CommResult>?
                    ) {
                        // The dialog is dismissed on both outcomes before the result is examined.
                        dialog.dismiss()
                        // A null result or a false success flag shows the failure toast and leaves
                        // the popup open with the cache unchanged.
                        if (result != null && result.success) {
                            mModeSelectWindow.hide()
                            val info =
                                WiFiCommData.getWiFiBrushInfo(sn)
                            // Updating the cached info lets the next popup opening tick the new
                            // mode without another lookup.
                            if (info != null) info.themeBackground = mode
                            ToastUtils.show(
                                this@MainDeviceModeThemeWiFiFragment.activity!!,
                                R.string.settingcomplete
                            )
                            val resId: Int = getThemeBgRes(mode)
                            if (mThemeBgView != null) mThemeBgView!!.setBackgroundResource(resId)
                            refreshBrushBaseInfo(mode)
                        } else {
                            ToastUtils.show(
                                this@MainDeviceModeThemeWiFiFragment.activity!!,
                                this@MainDeviceModeThemeWiFiFragment.activity!!.getString(
                                    R.string.settingfail
                                )
                            )
                        }
                    }
                })
        }
        // item1 is listed twice so that list indices match the 1-based selection index
        val ls = arrayOf<AutoAdaptiveLinearLayout?>(
            mModeSelectWindow.findViewById<AutoAdaptiveLinearLayout?>(R.id.item1),
            mModeSelectWindow.findViewById(R.id.item1),
            mModeSelectWindow.findViewById(R.id.item2),
            mModeSelectWindow.findViewById(R.id.item3),
            mModeSelectWindow.findViewById(R.id.item4),
            mModeSelectWindow.findViewById(R.id.item5),
            mModeSelectWindow.findViewById(R.id.item6),
            mModeSelectWindow.findViewById(R.id.item7),
            mModeSelectWindow.findViewById(R.id.item8),
            mModeSelectWindow.findViewById(R.id.item9)
        )
        // The position in ls becomes mWillSelectIndex. Entries 0 and 1 are the same item1 view,
        // and setOnClickListener keeps only the last listener set, so item1 ends with index 1 and
        // item9 with index 9.
        for ((index, `val`) in ls.withIndex()) {
            `val`!!.setOnClickListener {
                mWillSelectIndex = index
                // The tick takes a 0-based index, so index 1 ticks ic_select1.
                refreshPopSelectItem(index - 1)
            }
        }
        // The popup opens with the cached theme ticked, and mWillSelectIndex is set to match it.
        mContentView!!.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectmode).setOnClickListener { v ->
            val info =
                WiFiCommData.getWiFiBrushInfo(wiFiSn)
            // Falls back to theme 0 when there is no cached info for this serial number.
            var mode = 0
            if (info != null) mode = info.themeBackground
            Log.i("des", "当前的theme $mode")
            refreshPopSelectItem(mode)
            // Keeps confirm in step with the tick: cached mode 4 gives index 5, which confirm
            // turns back into mode 4.
            mWillSelectIndex = mode + 1
            mModeSelectWindow.show()
        }
    }

    /**
     * Shows the tick for selIndex 0..8 and hides the other eight; any other value hides all nine.
     * It then frames the matching ic_ view with bg_theme_shape and clears the frames of the rest.
     */
    fun refreshPopSelectItem(selIndex: Int) {
        mModeSelectWindow.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select1)
            .setVisibility(if (selIndex == 0) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select2)
            .setVisibility(if (selIndex == 1) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select3)
            .setVisibility(if (selIndex == 2) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select4)
            .setVisibility(if (selIndex == 3) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select5)
            .setVisibility(if (selIndex == 4) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select6)
            .setVisibility(if (selIndex == 5) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select7)
            .setVisibility(if (selIndex == 6) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select8)
            .setVisibility(if (selIndex == 7) View.VISIBLE else View.INVISIBLE)
        mModeSelectWindow.getMenuView().findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select9)
            .setVisibility(if (selIndex == 8) View.VISIBLE else View.INVISIBLE)

        // The ticks are updated even without an activity; only the frame drawables need one, so
        // with a null activity the frames keep their previous state.
        val activity = this.activity
        activity ?: return
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_1)
            .setImageDrawable(
                if (selIndex == 0) activity.getDrawable(R.drawable.bg_theme_shape) else null
            )
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_2)
            .setImageDrawable(if (selIndex == 1) activity.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_3)
            .setImageDrawable(if (selIndex == 2) activity.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_4)
            .setImageDrawable(if (selIndex == 3) activity.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_5)
            .setImageDrawable(if (selIndex == 4) activity.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_6)
            .setImageDrawable(if (selIndex == 5) activity.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_7)
            .setImageDrawable(if (selIndex == 6) activity.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_8)
            .setImageDrawable(if (selIndex == 7) activity.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_9)
            .setImageDrawable(if (selIndex == 8) activity.getDrawable(R.drawable.bg_theme_shape) else null)
    }

    /**
     * Returns before the view is inflated or for a type of -1 or below, leaving the background as
     * it was; a type above 8 falls outside the nine-entry tables read by getThemeBgRes.
     */
    fun refreshBrushBaseInfo(type: Int) {  //初始化刷Base信息
        if (mContentView == null || type <= -1) return
        val resId: Int = getThemeBgRes(type)
        if (mThemeBgView != null) mThemeBgView!!.setBackgroundResource(resId)
    }

    /**
     * Looks up the cached info for sn and applies its themeBackground; an unknown serial number
     * changes nothing.
     */
    fun refreshBrushBaseInfo(sn: String) {  //初始化刷Base信息
        val info: WiFiBrushInfo? =
            WiFiCommData.getWiFiBrushInfo(sn)
        if (info == null) return
        refreshBrushBaseInfo(info.themeBackground)
    }

    /**
     * Serial number from the "flag_sn" argument, with an empty string when there are no arguments
     * or the key is absent.
     */
    private val wiFiSn: String
        get() = getArguments()?.getString("flag_sn") ?: ""

    /**
     * idx must lie in 0..8. Color 'P' selects pink, 'B' blue, 'G' green, and any other letter
     * white; for example 'G' with idx 2 gives green_3_clock_pink.
     */
    fun getThemeBgRes(idx: Int): Int {
        val sn = wiFiSn
        val color: Char = DeviceUtils.getColor(sn)
        return if (color == 'P') pinkThemeBgRes[idx] else if (color == 'B') blueThemeBgRes[idx] else if (color == 'G') greenThemeBgRes[idx] else whiteThemeBgRes[idx]
    }

    /**
     * Unregisters the bus listener so it gets no events once the fragment is destroyed.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (mEvent != null) {
            EventBus.unRegister(mEvent!!)
        }
    }


    /**
     * Passing false sets INVISIBLE, which hides the content but keeps its space in the layout,
     * unlike GONE.
     */
    fun show(b: Boolean) {
        if (mContentView != null) mContentView!!.setVisibility(if (b) View.VISIBLE else View.INVISIBLE)
    }
}
