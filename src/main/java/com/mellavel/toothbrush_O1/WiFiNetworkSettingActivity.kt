/*
 * Shows the stored WiFi network name, or a fixed fallback name when none is stored or it is blank.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.widget.TextView

/**
 * Wlan设置
 */
class WiFiNetworkSettingActivity :NoTitleBarBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_network_wifi)


        var wifi=app.getLocalShared().getWiFiName()
        if(wifi.isNullOrBlank()) wifi="myhouse-2.4G"
        findViewById<TextView>(R.id.wifi_name).text= wifi

    }
}
