/*
 * Shows a list of strength levels for a device and, when one is tapped, sends it through
 * SystemPresenter.setWifiStrength, then writes the accepted level into the brush info cached by
 * WiFiCommData. init must run after setContentView, because it looks up rv_strength_list in the
 * inflated layout. On start the adapter's selection comes from the cached strength, with a
 * missing, empty or "0" value shown as Level.AUTO.
 */
package com.mellavel.toothbrush_O1.widgets

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.adapter.StrengthSettingAdapter
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.pojo.Level
import com.mellavel.toothbrush_O1.pojo.strengthSettingList
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.WiFiCommData

class StrengthSettingO2Activity : NoTitleBarBaseActivity() {
    private val mSettingAdapter by lazy { StrengthSettingAdapter(this, strengthSettingList) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_strength_setting)
        init()
    }

    private fun init() {
        // The click handler captures the device number and the chosen level, so the reply callback
        // updates the same device even if the screen changes meanwhile.
        mSettingAdapter.setOnItemClick { position, strength ->
            val deviceSN = sn
            val loadingDia = CProgressDialog(this)
            loadingDia.setMessage(R.string.setting)
            loadingDia.showDelay(350)
            SystemPresenter().setWifiStrength(
                deviceSN,
                strength.level,
                object : ResultCallBack<BaseNetResponseData<CommResult>>() {
                    override fun call(
                        code: Int,
                        result: BaseNetResponseData<CommResult>?
                    ) {
                        loadingDia.dismiss()
                        // A null result or success == false counts as failure: a toast is shown
                        // and the cached strength is left unchanged.
                        if (result == null || !result.success) {
                            ToastUtils.show(
                                this@StrengthSettingO2Activity,
                                R.string.settingfail
                            )
                            return
                        }
                        val wiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(deviceSN)
                        // The cache is only written after a successful reply; if no brush info is
                        // cached for the device, nothing is stored.
                        wiFiBrushInfo?.strength = strength.level.toString()
                        ToastUtils.show(
                            this@StrengthSettingO2Activity,
                            R.string.settingcomplete
                        )
                    }
                }
            )
        }
        val recyclerView: RecyclerView = findViewById(R.id.rv_strength_list)
        recyclerView.adapter = mSettingAdapter
        val wiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(sn)
        // Example: a cached "" or "0" selects Level.AUTO.value, while "3" selects 3; a non-numeric
        // string would make toInt() throw.
        val strength = if (wiFiBrushInfo?.strength.isNullOrEmpty()) Level.AUTO.value
        else {
            val currentStrength = wiFiBrushInfo?.strength
            if (currentStrength == "0") Level.AUTO.value else currentStrength?.toInt()
        }
        if (strength != null) {
            mSettingAdapter.updateSelect(strength)
        }
    }
}
