/*
 * Opens TlyJzStartActivity from the start button, but only after two checks against BLeService.
 * The brush settings must be valid, or a prompt appears and nothing else happens. When the brush
 * is already connected, the next screen opens at once. Otherwise a progress dialog is shown, a
 * connect-result listener is registered, and connect() is called.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.BleServicePresenter
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import views.AutoAdaptiveSizeTextView

class TlyJzActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_tly)
        findViewById<AutoAdaptiveSizeTextView>(R.id.btn_start).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.getId()) {
            com.mellavel.toothbrush2.R.id.btn_start -> {
                // When the settings held by BLeService are not marked valid, the user is prompted
                // and no connection is attempted.
                if (!BLeService!!.getBrushSettingInfo().volid) {
                    ToastUtils.show(this, R.string.p_conn_brush)
                    return
                }
                if (BLeService!!.isConnected()){
                    startActivity(Intent(this, TlyJzStartActivity::class.java))
                }else{

                    var dialog = CProgressDialog(this)
                    dialog.setMessage(R.string.connecting)
                    dialog.show()

                    // The listener is set before connect() so that the result callback has a
                    // receiver. It closes the dialog and either opens the start screen or shows
                    // the failure toast.
                    BLeService!!.setOnConnectResultListener(object : BleServicePresenter.OnConnectResult {
                        override fun result(suc: Boolean) {
                            dialog.dismiss()
                            if (suc){
                                startActivity(Intent(this@TlyJzActivity, TlyJzStartActivity::class.java))
                            }else{
                                ToastUtils.show(this@TlyJzActivity, R.string.connect_fail)
                            }

                        }

                    })
                    BLeService!!.connect()
                }

            }
        }

    }
}
