/*
 * Lets the user choose between two weather temperature units for a WiFi brush. onCreate marks the
 * unit stored in the cached brush info, where degree 0 selects item 1 and any other value selects
 * item 2. A tap moves the mark at once and sends the new degree through SystemPresenter. The
 * cached degree is updated only after the server reports success, and a toast shows the outcome.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.CommResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.WiFiCommData
import com.mellavel.toothbrush_O1.widgets.CProgressDialog

/**
 * Wlan设置-天气温度单位
 */
class WiFiWeatherTempUnitActivity  : NoTitleBarBaseActivity() , View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_weather_wifi_temp_unit)
        findViewById<View>(com.mellavel.toothbrush2.R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.weather_temp_unit_item_1).setOnClickListener(this)
        findViewById<View>(R.id.weather_temp_unit_item_2).setOnClickListener(this)
        // A missing extra becomes "", and if no cached info is found neither mark is changed, so
        // the layout defaults stay.
        var sn=intent.getStringExtra("flag_sn") ?:""
        var data = WiFiCommData.getWiFiBrushInfo(sn)
        if (data != null) {
            if(data.degree==0){
                findViewById<View>(R.id.weather_temp_unit_1).visibility=View.VISIBLE
                findViewById<View>(R.id.weather_temp_unit_2).visibility=View.GONE
            }else{
                findViewById<View>(R.id.weather_temp_unit_1).visibility=View.GONE
                findViewById<View>(R.id.weather_temp_unit_2).visibility=View.VISIBLE
            }
        }
    }
    private fun changeTempUnit(degree:Int ) {
        // Unlike onCreate, a missing serial here aborts the request entirely.
        var sn = intent.getStringExtra("flag_sn") ?: return
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.setting)
        progressDialog.showDelay(350)
        SystemPresenter().setWiFiTempUnit(sn, degree, object : ResultCallBack<BaseNetResponseData<CommResult>>() {
            override fun call(returnCode: Int, data: BaseNetResponseData<CommResult>?) {
                progressDialog.dismiss()
                // The locally cached degree is set only when data.success is true.
                var wiFiBrushInfo = WiFiCommData.getWiFiBrushInfo(sn)
                if (wiFiBrushInfo != null && data != null && data.success) {
                    wiFiBrushInfo.degree = degree
                }
                if (data != null && data.success) {
                    app.showToast(R.string.settingcomplete)
                } else {
                    app.showToast(R.string.settingfail)
                }
            }
        })
    }
    override fun onClick(v: View?) {
        when (v?.getId()) {
            com.mellavel.toothbrush2.R.id.btn_back -> this.finish()
            // The mark flips before the request is sent. A failed request shows the failure toast,
            // but the mark stays on the tapped item while the cached degree keeps its old value.
            R.id.weather_temp_unit_item_1 ->{
                findViewById<View>(R.id.weather_temp_unit_1).visibility=View.VISIBLE
                findViewById<View>(R.id.weather_temp_unit_2).visibility=View.GONE
                changeTempUnit(0)
            }
            R.id.weather_temp_unit_item_2 -> {
                findViewById<View>(R.id.weather_temp_unit_1).visibility=View.GONE
                findViewById<View>(R.id.weather_temp_unit_2).visibility=View.VISIBLE
                changeTempUnit(1)
            }
        }
    }
}
