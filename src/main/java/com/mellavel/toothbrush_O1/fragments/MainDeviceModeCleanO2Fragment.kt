/*
 * Shows a device's cleaning-mode screen and lets the user pick a new mode from a side popup. The
 * screen background comes from the cached brush info: its theme index picks an image, and the app
 * language picks the image set. Opening the popup copies the cached mode into both
 * mInitSelectedIndex and mSelectIndex. Taps in the list then change only mSelectIndex. Confirming
 * sends the chosen index through SystemPresenter and, on success, writes it back into the
 * WiFiCommData cache. The activity field must be set before onCreateView, because initPOp builds
 * the lazy adapter there.
 */
package com.mellavel.toothbrush_O1.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.adapter.ModeCleanO2DialogAdapter
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BrushBaseInfo
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.pojo.ModeCleanItem
import com.mellavel.toothbrush_O1.pojo.getO2CleanItems
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.AdjustSizeView
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveSizeTextView
import views.SideslippingAllViewWindow

class MainDeviceModeCleanO2Fragment : BrushBaseFragment(), OnItemClickListener<ModeCleanItem> {
    var isAdd = false
    var mContentView: View? = null
    var mModeSelectWindow: SideslippingAllViewWindow? = null
    var mInitSelectedIndex =
        0 // mode index stored on the brush when the popup is opened
    /**
     * The JvmName gives this field's getter a name that does not clash with
     * Fragment.getActivity(). It is a separate field from the fragment's own activity, and the
     * lazy members below unwrap it with !!, so it must be non-null when they are first read.
     */
    @get:JvmName("getActivity_2")
    var activity: Activity? = null
    var mSelectIndex = 0

    /**
     * The mode list is built once, on first access, and the adapter shares the same list instance.
     */
    private val cleanModelItems by lazy {
        mutableListOf<ModeCleanItem>().apply {
            addAll(getO2CleanItems(activity!!))
        }
    }

    private val mCleanAdapter: ModeCleanO2DialogAdapter by lazy {
        ModeCleanO2DialogAdapter(activity!!, cleanModelItems, this)
    }

    var mEvent: EventBus.Event? = null


    /**
     * Both arrays are indexed by themeBackground, and with nine entries the accepted theme indices
     * are 0 through 8.
     */
    private val whiteZhThemeBgRes = intArrayOf(
        R.mipmap.theme_o2_zh_01,
        R.mipmap.theme_o2_zh_02,
        R.mipmap.theme_o2_zh_03,
        R.mipmap.theme_o2_zh_04,
        R.mipmap.theme_o2_zh_05,
        R.mipmap.theme_o2_zh_06,
        R.mipmap.theme_o2_zh_07,
        R.mipmap.theme_o2_zh_08,
        R.mipmap.theme_o2_zh_09,
    )

    private val whiteEnThemeBgRes = intArrayOf(
        R.mipmap.theme_o2_zh_01,
        R.mipmap.theme_o2_zh_02,
        R.mipmap.theme_o2_zh_03,
        R.mipmap.theme_o2_zh_04,
        R.mipmap.theme_o2_zh_05,
        R.mipmap.theme_o2_zh_06,
        R.mipmap.theme_o2_zh_07,
        R.mipmap.theme_o2_zh_08,
        R.mipmap.theme_o2_zh_09,
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContentView = inflater.inflate(R.layout.ac_main_frg_device_frg_clean_o2, container, false)
        initListener()
        refreshBrushBaseInfo(wiFiSn)
        initPOp()
        return mContentView
    }

    /**
     * 刷新ui
     */
    fun refreshBrushBaseInfo(sn: String) {
        // If no brush info is cached for this serial, the background stays as it is.
        val info = WiFiCommData.getWiFiBrushInfo(sn) ?: return
        refreshBrushBaseInfo(info.themeBackground)
    }

    /**
     * Nothing happens before the view is inflated or when the index is out of range. For example,
     * themeType 3 selects the fourth image, while 9 or -1 is ignored.
     */
    fun refreshBrushBaseInfo(themeType: Int) {
        if (null == mContentView) return
        if (themeType <= -1) return
        if (themeType < 0 || themeType >= whiteZhThemeBgRes.size) return
        val bgImg =
            if (app.isLanguageChinese()) whiteZhThemeBgRes[themeType] else whiteEnThemeBgRes[themeType]
        if (mContentView == null) return
        mContentView!!.findViewById<AdjustSizeView>(R.id.clean_bg)
            ?.setBackgroundResource(bgImg)
    }

    /**
     * The theme is read from the WiFiCommData cache entry for sn, and the same bounds check as the
     * Int overload applies.
     */
    fun refreshBrushBaseInfo(info: BrushBaseInfo?) {
        val wiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(sn)
        if (wiFiBrushInfo != null) {
            val themeType = wiFiBrushInfo.themeBackground
            if (themeType >= 0 && themeType < whiteZhThemeBgRes.size) {
                val bgImg =
                    if (app.isLanguageChinese()) whiteZhThemeBgRes[themeType] else whiteEnThemeBgRes[themeType]
                if (mContentView == null) return
                mContentView!!.findViewById<AdjustSizeView>(R.id.clean_bg)
                    ?.setBackgroundResource(bgImg)
            }
        }
    }

    /**
     * The tapped index is always recorded, but the adapter highlight is only refreshed while the
     * popup is showing.
     */
    override fun onItemClick(item: ModeCleanItem, v: View, index: Int) {
        Log.e("O2ModeClean", "onItemClick:$index")
        mSelectIndex = index
        if (mModeSelectWindow?.isShowing == true) {
            mCleanAdapter.updateSelectIndex(index)
        }

    }


    private fun initListener() {
        // Seeding both indices with the stored mode means that pressing confirm without changing
        // the selection just closes the popup. If no info is cached, the stored mode is taken as
        // 0.
        mContentView!!.findViewById<AutoAdaptiveLinearLayout>(R.id.btn_selectmode).setOnClickListener {
            val mBaseInfo = WiFiCommData.getWiFiBrushInfo(wiFiSn)

            mInitSelectedIndex = if (mBaseInfo != null) {
                mBaseInfo.vibrationDefaultMode
            } else {
                0
            }
            mCleanAdapter.updateSelectIndex(mInitSelectedIndex)
            mSelectIndex = mInitSelectedIndex

            // If initPOp has not created the window, the click only resets the indices.
            if (mModeSelectWindow != null) mModeSelectWindow!!.show()
        }
    }

    private fun initPOp() {
        // This guard keeps the popup and its listeners to one instance per fragment, even if
        // onCreateView runs again.
        if (mModeSelectWindow != null) return
        mModeSelectWindow = SideslippingAllViewWindow(activity)
        mModeSelectWindow!!.initMenuView(
            LayoutInflater.from(activity)
                .inflate(R.layout.ac_main_frg_device_pop_mode_clean_o2, null)
        )
        mModeSelectWindow!!.getMenuView()
            .findViewById<AutoAdaptiveSizeTextView>(R.id.btn_pop_cancel)
            .setOnClickListener { mModeSelectWindow!!.hide() }
        mModeSelectWindow!!.getMenuView()
            .findViewById<AutoAdaptiveSizeTextView>(R.id.btn_pop_sure).setOnClickListener {


                // nothing changed, just close the popup
                if (mInitSelectedIndex == mSelectIndex) {
                    mModeSelectWindow!!.hide()
                    return@setOnClickListener
                }
                // The index is captured so that the callback stores the value that was sent, even
                // if the selection changes while the request is running.
                val targetIndex = mSelectIndex
                val dialog = CProgressDialog(mContentView!!.context)
                dialog.setMessage(R.string.setting)
                dialog.showDelay(350)

                // The serial is read once here, so the cache update in the callback uses the same
                // key as the request.
                var sn = wiFiSn


                SystemPresenter().setWifiCleanMode(sn, targetIndex,
                    object : ResultCallBack<BaseNetResponseData<CommResult>>() {
                        override fun call(
                            code: Int,
                            result: BaseNetResponseData<CommResult>?
                        ) {
                            dialog.dismiss()
                            // On failure the popup stays open with the user's selection, so
                            // confirming again retries.
                            if (result == null || !result.success) {
                                ToastUtils.show(activity!!, activity!!.getString(R.string.settingfail))
                                return
                            }

                            mModeSelectWindow!!.hide()

                            // Updating the cache makes the next popup open start from the new mode
                            // without a refetch.
                            val wiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(sn)
                            wiFiBrushInfo?.vibrationDefaultMode = targetIndex
                            ToastUtils.show(activity!!, R.string.settingcomplete)
                        }

                    })
            }
        val mRecyClerview = mModeSelectWindow!!.findViewById<RecyclerView>(R.id.rv_clean_model)
        mRecyClerview.adapter = mCleanAdapter
    }

    fun show(show: Boolean) {
        // INVISIBLE hides the content while keeping its layout space, unlike GONE.
        if (mContentView != null) mContentView!!.visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The serial comes from the "flag_sn" argument and falls back to an empty string when no
     * arguments or key are present.
     */
    private val wiFiSn: String
        get() = arguments?.getString("flag_sn") ?: ""


    override fun onDestroy() {
        super.onDestroy()

        // The EventBus registration is released when the fragment is destroyed.
        if (mEvent != null) EventBus.unRegister(mEvent!!)
    }

    override fun onResume() {
        super.onResume()
        val connectedAdddress = BLeService.connectedAdddress
        // The background is refreshed from the BLE settings only when the currently connected BLE
        // address equals this device's mac.
        if (connectedAdddress == deviceInfo?.mac) {
            refreshBrushBaseInfo(BLeService.getBrushSettingInfo())
        }
    }
}
