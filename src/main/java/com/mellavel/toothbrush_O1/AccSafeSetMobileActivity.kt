/*
 * Shows the account's stored mobile number, or "--" when it is missing or blank, and opens
 * AccSafeSetMobileChActivity when the change button is tapped.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.mellavel.toothbrush_O1.utils.DataUtils

import views.AutoAdaptiveSizeTextView

class AccSafeSetMobileActivity : NoTitleBarBaseActivity(),View.OnClickListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_acc_set_mobile)
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_ch_mobile).setOnClickListener(this)
        // The !! requires stored user data to exist. A null data field still shows "--", because
        // isNullOrBlank treats null as blank.
        val data = DataUtils.getUserDataOBject()!!.data
        if(data?.mobileNum.isNullOrBlank()){
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_youphone).text = "--"
        }else{
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_youphone).text = data?.mobileNum
        }

    }

    override fun onClick(p0: View?) {
        if(p0 == findViewById<AutoAdaptiveSizeTextView>(R.id.btn_ch_mobile)){
            startActivity(Intent(this@AccSafeSetMobileActivity,AccSafeSetMobileChActivity::class.java))
            return
        }
    }


}
