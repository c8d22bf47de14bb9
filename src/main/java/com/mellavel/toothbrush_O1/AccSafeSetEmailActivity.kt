/*
 * Shows the cached user's email and opens AccSafeSetEmailChActivity from the change button. The
 * email is read once in onCreate, so a change made on the next screen only shows after this
 * activity is created again.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.mellavel.toothbrush_O1.utils.DataUtils
import views.AutoAdaptiveSizeTextView

class AccSafeSetEmailActivity :NoTitleBarBaseActivity(),View.OnClickListener{
    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main_frg_mine_acc_set_email);
        // The !! requires cached user data when the screen opens, or onCreate throws.
        val regInfo = DataUtils.getUserDataOBject()!!;

        val email = regInfo.data?.email
        // A null or blank email is shown as "--".
        if(email == null || email.isBlank()){
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_email).setText("--");
        }else {
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_email).setText(email);
        }
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_ch_email).setOnClickListener(this);
    }
    override fun onClick(p0: View?) {
        if(p0 == findViewById<AutoAdaptiveSizeTextView>(R.id.btn_ch_email)){
            startActivity(Intent(this, AccSafeSetEmailChActivity::class.java));
        }
    }
}
