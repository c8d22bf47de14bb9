/*
 * Displays the device screen layout. Its click handler starts BuyDeviceActivity when the clicked
 * view's id is txt_buy from com.mellavel.toothbrush2.R.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View

class DeviceJDActivity:NoTitleBarBaseActivity(),View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_sbjg)
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            com.mellavel.toothbrush2.R.id.txt_buy->{
                startActivity(Intent(this, BuyDeviceActivity::class.java))
            }
        }
    }
}
