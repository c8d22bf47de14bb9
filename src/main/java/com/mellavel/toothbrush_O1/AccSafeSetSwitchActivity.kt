/*
 * Shows the account switch screen and opens AccSafeSetEmailChActivity when the change-email button
 * is tapped, the only view wired here.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.ac_main_frg_mine_acc_switch.*

class AccSafeSetSwitchActivity : NoTitleBarBaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_acc_switch)
        btn_ch_email.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if(v == btn_ch_email){
            startActivity(Intent(this,AccSafeSetEmailChActivity::class.java))
        }
    }
}
