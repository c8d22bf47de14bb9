/*
 * Opens the app's common settings screen and sends each of its three entries to its own screen.
 * The colour mode entry and the language entry start their activities directly. The network entry
 * starts ScanActivity with an extra flag set.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View
import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveRelativeLayout

class CommSettingActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_ac_comm_set)
        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_setting_colormode).setOnClickListener(this)
        findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_setting_lan).setOnClickListener(this)
        findViewById<AutoAdaptiveLinearLayout>(R.id.btn_to_setting_network).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch calls findViewById again and compares the clicked view by equality with that
        // result, so a click is matched only if it comes from the exact view object that onCreate
        // registered.
        when (v) {
            findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_setting_colormode) -> {
                startActivity(Intent(this, CommSettingColorThemeActivity::class.java))
            }
            findViewById<AutoAdaptiveRelativeLayout>(R.id.btn_setting_lan) -> {
                startActivity(Intent(this, CommSettingLanActivity::class.java))
            }
            findViewById<AutoAdaptiveLinearLayout>(R.id.btn_to_setting_network) -> {
                val intent = Intent(this, ScanActivity::class.java)
                // Marks this launch of ScanActivity as coming from the network setting.
                intent.putExtra("flag_from_network", true)
                startActivity(intent)
            }
        }
    }
}
