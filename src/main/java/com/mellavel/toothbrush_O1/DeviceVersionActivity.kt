package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View

// 关于界面
class DeviceVersionActivity : NoTitleBarBaseActivity(), View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_verion)
    }

    /**
     * Only the txt_buy id (from com.mellavel.toothbrush2.R) opens the purchase screen; a null view
     * throws at v!!.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            com.mellavel.toothbrush2.R.id.txt_buy ->{
                startActivity(Intent(this@DeviceVersionActivity, BuyDeviceActivity::class.java))
            }
            else -> {
                // 无点击反应区域

            }

        }
    }
}
