/*
 * Shows the notice that the account has been destroyed. Every finish, including the one from the
 * return_login button, starts MainActivity with CLEAR_TOP and flag_login set to true before
 * closing this screen.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import views.AutoAdaptiveSizeTextView

class AccSafeDestroyActivity : NoTitleBarBaseActivity(){
    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main_frg_mine_acc_destroy);
        findViewById<AutoAdaptiveSizeTextView>(R.id.return_login).setOnClickListener { finish() }
    }

    override fun finish() {
        var intent = Intent(this, MainActivity::class.java);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("flag_login",true);
        startActivity(intent);
        super.finish()
    }
}
