/*
 * Shows a brush's anti-sling switch and a choice between two modes, taking the starting state from
 * the cached WiFi brush info for this activity's sn. The checkbox and the two mode rows each send
 * a request through one shared presenter. On success the callback updates the cached info and
 * redraws the selection marks; on failure it shows a failure toast. The mode panel is shown only
 * while the switch is on.
 */
package com.mellavel.toothbrush_O1.ui.activity

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.databinding.AcMainAntiSlingSettingBinding
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.CProgressDialog

class AntiSlingSettingActivity : NoTitleBarBaseActivity() {

    /**
     * Assigned in onCreate before initListener runs, so every listener and callback can use it.
     */
    lateinit var mBinding: AcMainAntiSlingSettingBinding

    private val mPresenter: SystemPresenter by lazy { SystemPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.ac_main_anti_sling_setting)
        init()
    }

    private fun init() {
        initView()
        initListener()
    }

    private fun initView() {
        // If no info is cached, the checkbox and the panel keep their layout defaults.
        val mWiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(sn)
        if (mWiFiBrushInfo != null) {
            val isMusicEnabled = mWiFiBrushInfo.isMusicEnabled
            mBinding.cbAntiSling.isChecked = isMusicEnabled
            if (isMusicEnabled) {
                mBinding.llAntiSling.visibility = View.VISIBLE
                showAntiSlingMode(mWiFiBrushInfo.musicMode)
            } else {
                mBinding.llAntiSling.visibility = View.GONE
            }
        }

    }

    private fun initListener() {
        // By the time the click listener runs, the checkbox has already toggled, so isChecked is
        // the new value the user asked for.
        mBinding.cbAntiSling.setOnClickListener { changeEnabled(mBinding.cbAntiSling.isChecked) }
        mBinding.clAntiSlingItem1.setOnClickListener { changeAntiSlingMode(1) }
        mBinding.clAntiSlingItem2.setOnClickListener { changeAntiSlingMode(2) }

    }
    private fun changeAntiSlingMode(mode: Int) {
        val cProgressDialog = CProgressDialog(this)
        cProgressDialog.setMessage(R.string.setting)
        cProgressDialog.showDelay(350)
        val sn = sn

        mPresenter.setMusicMode(sn, mode, object : ResultCallBack<BaseNetResponseData<CommResult>>() {
            override fun call(ac: Int, data: BaseNetResponseData<CommResult>?) {
                // Dismissed before the result is checked, so the dialog closes on success and on
                // failure alike.
                cProgressDialog.dismiss()
                if (data != null && data.success) {
                    app.showToast(R.string.settingcomplete)
                    // Updating the cached info lets initView show the same mode when the screen is
                    // opened again.
                    val info = WiFiCommData.getWiFiBrushInfo(sn)
                    if (info != null) {
                        info.musicMode = mode
                    }
                    showAntiSlingMode(mode)
                } else {
                    app.showToast(R.string.settingfail)
                }
            }
        })
    }

    private fun changeEnabled(enabled: Boolean) {
        val cProgressDialog = CProgressDialog(this)
        cProgressDialog.setMessage(R.string.setting)
        cProgressDialog.showDelay(350)
        // Copied to a local so the callback looks up the same sn that the request was sent with.
        val sn = sn

        mPresenter.setMusicEnabled(sn, enabled, object : ResultCallBack<BaseNetResponseData<CommResult>>() {
            override fun call(ac: Int, data: BaseNetResponseData<CommResult>?) {
                cProgressDialog.dismiss()
                if (data != null && data.success) {
                    app.showToast(R.string.settingcomplete)
                    val info = WiFiCommData.getWiFiBrushInfo(sn)
                    if (info != null) {
                        info.musicStatus = if (enabled) 1 else 0
                        // The stored mode is redrawn only if one is set: a musicMode of 0 leaves
                        // both marks as they are.
                        if (info.isMusicEnabled && info.musicMode > 0) {
                            showAntiSlingMode(info.musicMode)
                        }
                    }
                    if (enabled) {
                        mBinding.llAntiSling.setVisibility(View.VISIBLE)
                    } else {
                        mBinding.llAntiSling.setVisibility(View.GONE)
                    }
                } else {
                    app.showToast(R.string.settingfail)
                    // On failure the panel is set to the state from before the click: a failed
                    // attempt to enable hides it again.
                    if (enabled) {
                        mBinding.llAntiSling.setVisibility(View.GONE)
                    } else {
                        mBinding.llAntiSling.setVisibility(View.VISIBLE)
                    }
                }
            }
        })
    }
    /**
     * Only mode 1 marks item 1. Any other value, such as 2 or 0, marks item 2.
     */
    fun showAntiSlingMode(mode: Int) {
        if (mode == 1) {
            mBinding.ivItem1Select.visibility = View.VISIBLE
            mBinding.ivItem2Select.visibility = View.GONE
        } else{
            mBinding.ivItem1Select.visibility = View.GONE
            mBinding.ivItem2Select.visibility = View.VISIBLE
        }
    }

}
