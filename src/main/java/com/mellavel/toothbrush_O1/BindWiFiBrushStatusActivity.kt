/*
 * Shows the result of a Wi-Fi bind based on the flag_data boolean extra. On failure it swaps the
 * title, shows the message view, relabels the button as reset and sets a failure icon. In both
 * cases the button simply closes the screen.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import views.AutoAdaptiveSizeTextView

class BindWiFiBrushStatusActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_bind_wifi_status)
        (findViewById<View>(R.id.btn_bind) as AutoAdaptiveSizeTextView).setOnClickListener(this)
        // A missing extra counts as failure, because the default is false.
        var success = intent.getBooleanExtra("flag_data", false)
        if (!success) {
            (findViewById<View>(R.id.msg_title) as TextView).setText(R.string.network_invailable)
            (findViewById<View>(R.id.msg) as TextView).visibility = View.VISIBLE
            (findViewById<View>(R.id.btn_bind) as AutoAdaptiveSizeTextView).setText(R.string.reset)
            (findViewById<View>(R.id.msg_icon) as ImageView).setBackgroundResource(R.drawable.ic_send_fail)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The button calls finish in both cases, including when it is labelled reset.
            com.mellavel.toothbrush2.R.id.btn_bind -> finish()
        }
    }
}
