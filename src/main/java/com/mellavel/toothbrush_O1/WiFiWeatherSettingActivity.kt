/*
 * Menu screen for the weather settings. Each row opens its own sub-screen and passes the sn value
 * along under the "flag_sn" extra key.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View

/**
 * Wlan设置-天气
 */

class WiFiWeatherSettingActivity :NoTitleBarBaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_weather_wifi)
        findViewById<View>(R.id.temp_unit).setOnClickListener(this)
        findViewById<View>(R.id.brush_location).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Both branches forward sn under "flag_sn". WiFiWeatherTempUnitActivity reads that key to
        // find the cached brush info.
        when (v?.getId()) {
            R.id.temp_unit -> {
                val intent = Intent(this, WiFiWeatherTempUnitActivity::class.java)
                intent.putExtra("flag_sn", sn)
                startActivity(intent)
            }
            R.id.brush_location -> {
                val intent = Intent(this, WiFiBrushLocationSettingActivity::class.java)
                intent.putExtra("flag_sn", sn)
                startActivity(intent)
            }
        }
    }
}
