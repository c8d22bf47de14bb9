/*
 * Shows the toothbrush's current theme background and lets the user pick and send a new theme over
 * Bluetooth. onCreateView inflates the page, paints the background from the cached brush settings
 * when connected, then builds the bottom selection popup through initPOp. Popup taps store a
 * 1-based theme number in mWillSelectIndex and move the highlight through refreshPopSelectItem.
 * The confirm button sends that number with BLeService.writeThemeMode and repaints the background
 * once the reply arrives. getThemeBgRes chooses the white or black drawable set from the device
 * serial code.
 */
package com.mellavel.toothbrush_O1.fragments

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.DisplayMetrics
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
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.widgets.AdjustSizeView
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils
import views.SideslippingAllViewWindow

class MainDeviceModeThemeFragment : BrushBaseFragment() {

    /**
     * Must be set through setActivity before onCreateView runs; while it is null, initPOp returns
     * at once and mModeSelectWindow is never created.
     */
    private var mActivity: Activity? = null
    /**
     * Created only in initPOp. Any later use, including refreshPopSelectItem, fails if initPOp
     * returned early.
     */
    lateinit var mModeSelectWindow: SideslippingAllViewWindow
    var isAdd = false
    var mContentView: View? = null
    private var mThemeBgView: View? = null

    /**
     * The current subscription, kept so onCreateView can drop an earlier one and onDestroy can
     * unregister it.
     */
    var mEvent: EventBus.Event? = null
    /**
     * A 1-based theme number from 1 to 8, which is what writeThemeMode is sent; it starts at theme
     * 1.
     */
    var mWillSelectIndex = 1

    fun setActivity(activity: Activity?) {
        mActivity = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view must exist before initPOp runs, because initPOp finds btn_selectmode inside
        // mContentView.
        mContentView = inflater.inflate(R.layout.ac_main_frg_device_frg_theme, container, false)
        mThemeBgView = mContentView!!.findViewById(com.mellavel.toothbrush2.R.id.theme_bg)
        // When disconnected, a known device still shows the first background entry. When
        // connected, the cached brush settings decide the background through refreshBrushBaseInfo.
        checkConnect {
            if (!it) {
                if (deviceInfo != null) {
                    val bgRes = getThemeBgRes(0)
                    mThemeBgView?.setBackgroundResource(bgRes)
                }
                return@checkConnect
            }
            val brushSite = BLeService.getBrushSettingInfo();
            refreshBrushBaseInfo(brushSite)


        }
        initPOp()

        // Unregistering first means a repeated onCreateView leaves only one registered listener.
        mEvent?.let { EventBus.unRegister(it) }
        mEvent = object : EventBus.Event {
            override fun event(obj: EventBus.EventObject) {
                when (obj.eventType) {
                    BusEvent.DEVICE_INFO_CLEAR -> {
                    }
                    BusEvent.DEVICE_DELETED -> {
                    }
                    BusEvent.DEVICE_INFO_BATTERY -> {
                    }
                }
            }
        }
        EventBus.register(mEvent!!)
        return mContentView
    }


    private fun initPOp() {
        // Each step below needs a non-null activity, so the popup is either built whole or not at
        // all.
        val activity = mActivity ?: return
        val sizeScale = AutoAdaptiveSizeUtils.getSizeScale(activity)
        val screenDisplay: DisplayMetrics = DeviceUtils.getScreenMetrics(activity)!!
        // The item area is the screen width less fixed margins scaled by sizeScale. For example,
        // 1080 pixels at scale 1 gives 1080 - 168 - 240 = 672, and each of the three columns gets
        // 224.
        var width = screenDisplay.widthPixels - 168 * sizeScale - 240 * sizeScale

        val divLayWidth: Float = width / 3
        // The bitmap is decoded only to read its width and height, so item height keeps the
        // drawable's aspect ratio.
        val options =
            BitmapFactory.decodeResource(activity.resources, R.drawable.ic_brush_sc_dq);
        // With a 224-pixel column and a 200 by 300 drawable, the item height is 224 / 200 * 300 =
        // 336.
        val divLayHeigt = divLayWidth / options.width * options.height
        mModeSelectWindow = SideslippingAllViewWindow(activity)
        val inflate = LayoutInflater.from(activity)
            .inflate(R.layout.ac_main_frg_device_pop_mode_theme, null)



        // The height is fixed chrome plus three item heights, capped at 70 percent of the screen.
        // Using the sizes above gives 386 + 1008 = 1394, which stays under the 1638 cap on a
        // 2340-pixel screen.
        var popHeight = (386 * sizeScale + 3 * divLayHeigt).toInt()
        var h: Double = screenDisplay.heightPixels.toDouble() * 0.7;
        if (popHeight > h) {
            popHeight = h.toInt();
        }
        mModeSelectWindow.addMenuView(inflate, popHeight)
        // The popup is added hidden and appears only when btn_selectmode is tapped.
        mModeSelectWindow.hide(0)

        val cancel =
            mModeSelectWindow.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_pop_cancel)
        cancel.setOnClickListener {
            mModeSelectWindow.hide()

        }
        val tvsure =
            mModeSelectWindow.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_sure)
        tvsure.setOnClickListener {

            // A theme is sent only if Bluetooth is ready and the connected serial matches this
            // fragment's device; otherwise the user sees the failure toast.
            if (BLeManager.checkBleDeviceNormal(activity) && BLeService.sn == sn) {
                Log.i("des", "发送 " + mWillSelectIndex)
                // The number is copied now, so a tap that changes mWillSelectIndex while the write
                // is pending does not change what the reply handler applies.
                val commond = mWillSelectIndex
                val activity: Context = mContentView!!.context;
                val progressDialog: CProgressDialog = CProgressDialog(activity)
                progressDialog.setMessage(R.string.setting);
                progressDialog.show();
                // The connection is checked again after the dialog opens. A failed check closes
                // the dialog and reports failure without writing anything.
                checkConnect {
                    if (!it) {
                        progressDialog.dismiss();
                        app.showToast(R.string.settingfail);
                        return@checkConnect
                    }

                    BLeService.writeThemeMode(
                        commond,
                        object : TimeoutRunnable(10000) {
                            override fun business() {
                                progressDialog.dismiss();
                                if (isTimeout) {
                                    ToastUtils.show(
                                        mActivity!!,
                                        mActivity!!.getString(R.string.connect_timeout)
                                    );
                                } else {
                                    // An invalid settings reply keeps the popup open, so the user
                                    // can retry.
                                    if (BLeService.getBrushSettingInfo().volid == false) {
                                        ToastUtils.show(mActivity!!, R.string.p_conn_brush);
                                        return;
                                    }
                                    mModeSelectWindow.hide();
                                    refreshBrushBaseInfo(BLeService.getBrushSettingInfo());
                                    ToastUtils.show(mActivity!!, R.string.settingcomplete);
                                    // commond is 1-based and the arrays are 0-based, so
                                    // theme 3 maps to entry 2.
                                    val bgRes = getThemeBgRes(commond - 1)
                                    mThemeBgView?.setBackgroundResource(bgRes)

                                }
                            }
                        }
                    )
                }
            } else {
                app.showToast(R.string.settingfail);
            }
        }
        // item1 is listed twice so that the index of itemN equals theme number N
        val items = arrayOf<AutoAdaptiveLinearLayout>(
            mModeSelectWindow.findViewById(R.id.item1),
            mModeSelectWindow.findViewById(R.id.item1),
            mModeSelectWindow.findViewById(R.id.item2),
            mModeSelectWindow.findViewById(R.id.item3),
            mModeSelectWindow.findViewById(R.id.item4),
            mModeSelectWindow.findViewById(R.id.item5),
            mModeSelectWindow.findViewById(R.id.item6),
            mModeSelectWindow.findViewById(R.id.item7),
            mModeSelectWindow.findViewById(R.id.item8),
        )

        // Both item1 entries get a listener and the second replaces the first. Tapping item1
        // therefore stores 1 and marks selIndex 0.
        for (v in items.withIndex()) {
            v.value.setOnClickListener {
                mWillSelectIndex = v.index;
                refreshPopSelectItem(v.index - 1);
            }
        }





        val selectMode =
            mContentView!!.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectmode)
        selectMode.setOnClickListener {
            val themeType = BLeService.getBrushSettingInfo().themeType
            Log.i("des", "当前的theme " + themeType)
            // Pre-marks the brush's current theme; it is 1-based, so it is converted to the
            // 0-based selIndex. A set theme is also what saving without a tap sends.
            if (themeType > 0) mWillSelectIndex = themeType
            // A themeType of 0 gives selIndex -1, which clears every mark, and mWillSelectIndex
            // keeps its previous value.
            refreshPopSelectItem(themeType - 1);
            mModeSelectWindow.show()
        }
    }

    /**
     * selIndex is 0-based; values 0 to 7 mark one item with both a check icon and a framed shape,
     * and any other value clears all eight.
     */
    fun refreshPopSelectItem(selIndex: Int) {
        mModeSelectWindow.getMenuView()
            .findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select1)
            .visibility = if (selIndex == 0) View.VISIBLE else View.INVISIBLE;
        mModeSelectWindow.getMenuView()
            .findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select2)
            .visibility = if (selIndex == 1) View.VISIBLE else View.INVISIBLE;
        mModeSelectWindow.getMenuView()
            .findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select3)
            .visibility = if (selIndex == 2) View.VISIBLE else View.INVISIBLE;
        mModeSelectWindow.getMenuView()
            .findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select4)
            .visibility = if (selIndex == 3) View.VISIBLE else View.INVISIBLE;
        mModeSelectWindow.getMenuView()
            .findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select5)
            .visibility = if (selIndex == 4) View.VISIBLE else View.INVISIBLE;
        mModeSelectWindow.getMenuView()
            .findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select6)
            .visibility = if (selIndex == 5) View.VISIBLE else View.INVISIBLE;
        mModeSelectWindow.getMenuView()
            .findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select7)
            .visibility = if (selIndex == 6) View.VISIBLE else View.INVISIBLE;
        mModeSelectWindow.getMenuView()
            .findViewById<AutoAdaptiveSizeImageView>(R.id.ic_select8)
            .visibility = if (selIndex == 7) View.VISIBLE else View.INVISIBLE;


        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_1)
            .setImageDrawable(if (selIndex == 0) app.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_2)
            .setImageDrawable(if (selIndex == 1) app.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_3)
            .setImageDrawable(if (selIndex == 2) app.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_4)
            .setImageDrawable(if (selIndex == 3) app.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_5)
            .setImageDrawable(if (selIndex == 4) app.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_6)
            .setImageDrawable(if (selIndex == 5) app.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_7)
            .setImageDrawable(if (selIndex == 6) app.getDrawable(R.drawable.bg_theme_shape) else null)
        mModeSelectWindow.getMenuView().findViewById<AdjustSizeView>(R.id.ic_8)
            .setImageDrawable(if (selIndex == 7) app.getDrawable(R.drawable.bg_theme_shape) else null)
    }





    /**
     * Eight entries indexed 0 to 7 in theme order; whiteThemeBgRes must keep the same order so
     * that one index selects the same theme in either color.
     */
    private val blackThemeBgRes = intArrayOf(

        R.drawable.theme_black_01_earth,
        R.drawable.theme_black_02_moon,
        R.drawable.theme_black_03_fashion,
        R.drawable.theme_black_04_clock,
        R.drawable.theme_black_05_china_1,
        R.drawable.theme_black_06_china_2,
        R.drawable.theme_black_07_data,
        R.drawable.theme_black_08_info,


        )
    private val whiteThemeBgRes = intArrayOf(

        R.drawable.theme_white_01_earth,
        R.drawable.theme_white_02_moon,
        R.drawable.theme_white_03_fashion,
        R.drawable.theme_white_04_clock,
        R.drawable.theme_white_05_china_1,
        R.drawable.theme_white_06_china_2,
        R.drawable.theme_white_07_data,
        R.drawable.theme_white_08_info,


        )
    /**
     * The background changes only when the settings are valid, the view exists and a theme is set;
     * themeType 0 leaves the current background unchanged.
     */
    fun refreshBrushBaseInfo(info: BrushBaseInfo) {

        if (info.volid == false) {
            return
        }
        if (mContentView != null && info.themeType>0) {
            val bgRes = getThemeBgRes(info.themeType - 1);
            mThemeBgView?.setBackgroundResource(bgRes)
        }
    }

    /**
     * idx is 0-based and must lie between 0 and 7, because both arrays hold eight entries and an
     * index outside that range throws.
     */
    fun getThemeBgRes(idx: Int): Int {
        // A missing deviceInfo passes an empty serial code to DeviceUtils.isWhite.
        val snCode: String = (deviceInfo?.snCode)?:"";
        return if (DeviceUtils.isWhite(snCode)) {
            whiteThemeBgRes.get(idx);
        } else {
            blackThemeBgRes.get(idx);
        }
    }


    val labels=intArrayOf(
        R.string.the_dq,
        R.string.the_yq,
        R.string.the_ss,
        R.string.the_sz,

        R.string.the_zg1,
        R.string.the_zg2,
        R.string.the_sj,
        R.string.the_xx,
    );

    /**
     * The listener is removed here and not in onDestroyView, so it stays registered for the whole
     * life of the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mEvent != null) {
            EventBus.unRegister(mEvent!!)
        }
    }


    fun show(show: Boolean) {
        // INVISIBLE keeps the page's layout space while it is hidden.
        mContentView?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

}
