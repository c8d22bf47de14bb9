/*
 * Lets the user choose the brushing hand on a two-entry, non-cyclic wheel, starting from the value
 * stored for the device whose serial comes in the intent. Wi-Fi devices take it from the cached
 * Wi-Fi brush info, and other devices take it from the BLE service's settings. On save, the same
 * serial picks the path: Wi-Fi goes through a SystemPresenter request, and BLE needs a normal
 * connection and then writes the value with a 15000 timeout. Each path opens a progress dialog,
 * dismisses it in its callback and then shows a result toast.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils

/**
 * Lets the user pick the brushing hand and saves it to the brush (Wi-Fi or BLE).
 */
class HandSetActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_handset)

        // This serial picks the Wi-Fi or BLE path both here and when saving.
        val sn = intent.getStringExtra("flag_sn") ?: ""
        // Wheel index: 0 = left, 1 = right; BLE stores the hand as 1-based
        val hand = if (DeviceUtils.isWiFi(sn)) {
            WiFiCommData.getWiFiBrushInfo(sn)?.userHand ?: 0
        } else {
            // For example, a stored habituallyHands of 2 (right) selects wheel index 1.
            BLeService.getBrushSettingInfo().habituallyHands - 1
        }

        val scale = AutoAdaptiveSizeUtils.getSizeScale(null)
        var wheel = findViewById<WheelView>(R.id.v_wheel_hand)
        wheel.setLineSpacingMultiplier(2.0f)
        // The adaptive scale is divided by screen density, so scale 1.0 at density 2.0 gives a
        // text size of 30.
        wheel.setTextSize(60 * scale / resources.displayMetrics.density)
        wheel.setLabelSize(36 * scale)
        wheel.setDividerColor(Color.parseColor("#F7F8FB"))
        wheel.setAdapter(
            ArrayWheelAdapter(
                arrayListOf<String>(
                    getString(R.string.hand_l), getString(R.string.hand_r)
                )
            )
        )
        wheel.setCurrentItem(hand)
        wheel.setCyclic(false)

        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_save).setOnClickListener(View.OnClickListener {
            if (DeviceUtils.isWiFi(sn)) {
                // Wi-Fi takes the wheel index as is: 0 for left, 1 for right.
                saveWiFiData(findViewById<WheelView>(R.id.v_wheel_hand).getCurrentItem())
                return@OnClickListener
            }

            // If the BLE check fails, the handler returns before any dialog is created.
            if (!BLeManager.checkBleDeviceNormal(this)) {
                return@OnClickListener
            }

            val dialog = CProgressDialog(this)
            dialog.setMessage(R.string.setting)
            dialog.showDelay(350)

            // Adding 1 turns the index into the 1-based BLE value, so right (index 1) is written
            // as 2.
            BLeService.writeHandType(findViewById<WheelView>(R.id.v_wheel_hand).getCurrentItem() + 1,
                object : TimeoutRunnable(15000) {
                    // business() tests isTimeout, so it handles both a reply and the timeout, and
                    // it dismisses the dialog before any toast.
                    override fun business() {
                        dialog.dismiss()
                        if (isTimeout) {
                            ToastUtils.show(
                                applicationContext,
                                getString(R.string.connect_timeout)
                            )
                            return ;
                        }
                        // Even when the write gets a reply, invalid settings show the
                        // connect-brush toast instead of success.
                        if (!BLeService.getBrushSettingInfo().volid) {
                            ToastUtils.show(this@HandSetActivity, R.string.p_conn_brush)
                            return ;
                        }
                        ToastUtils.show(
                            applicationContext,
                            getString(R.string.settingcomplete)
                        )
                    }
                })
        })
    }

    private fun saveWiFiData(hand: Int) {
        // Reads the serial again and returns before showing a dialog if it is absent.
        val sn = intent.getStringExtra("flag_sn")?: return
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.setting)
        dialog.showDelay(350)
        SystemPresenter().setWiFiHand(sn, hand, object :
        ResultCallBack<BaseNetResponseData<CommResult>>() {
            override fun call(
                code: Int,
                result: BaseNetResponseData<CommResult>?
            ) {
                dialog.dismiss()
                // The cache is updated only on success, so a failed request leaves the stored hand
                // as it was.
                if(result != null && result.success){
                    app.showToast(R.string.settingcomplete)
                    if (DeviceUtils.isWiFi(sn)) {
                        // If no cached info exists for the serial, the safe call updates nothing.
                        WiFiCommData.getWiFiBrushInfo(sn)?.userHand = hand
                    } else {
                        BLeService.getBrushSettingInfo().habituallyHands = hand + 1
                    }
                }else{
                    app.showToast(R.string.settingfail)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view throws here.
        when (v!!.id) {
            com.mellavel.toothbrush2.R.id.txt_buy -> {
                startActivity(Intent(this, BuyDeviceActivity::class.java))
            }
        }
    }
}
