/*
 * Shows whether a message send succeeded and lets the user retry or go back to the main screen.
 * onCreate reads the outcome from "flag_result", and changeState switches the status text, the
 * icon and the visibility of the resend link. resend uploads the file whose path came in
 * "flag_file" again and repeats the upload-then-sendFileMsg chain with the same extras, passing
 * the final outcome to changeState. The home button clears the activities above MainActivity and
 * finishes this one.
 */
package com.mellavel.toothbrush_O1

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.pojo.result.UploadFileResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.widgets.CProgressDialog

import java.io.File

class MessageSendResultActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_msg_send_result)
        findViewById<Button>(R.id.go_home).setOnClickListener(this)
        findViewById<TextView>(R.id.resend).setOnClickListener(this)
        findViewById<TextView>(R.id.send_to).setText(getString(R.string.send_to_msg_result, intent.getStringExtra("flag_name")))
        // A missing "flag_result" is treated as failure, so the resend link is shown.
        changeState(intent.getBooleanExtra("flag_result", false))
    }

    fun changeState(success: Boolean) {
        if (success) {
            findViewById<TextView>(R.id.resend).visibility = View.GONE
            findViewById<TextView>(R.id.send_result).setText(R.string.send_success)
            val drawable = resources.getDrawable(R.drawable.ic_green_select)
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // from the icon's intrinsic size.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            findViewById<TextView>(R.id.send_result).setCompoundDrawables(drawable, null, null, null)
        } else {
            findViewById<TextView>(R.id.resend).visibility = View.VISIBLE
            findViewById<TextView>(R.id.send_result).setText(R.string.send_fail)
            val drawable = resources.getDrawable(R.drawable.ic_send_fail)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            findViewById<TextView>(R.id.send_result).setCompoundDrawables(drawable, null, null, null)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.mellavel.toothbrush2.R.id.go_home -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }
            com.mellavel.toothbrush2.R.id.resend -> {
                resend()
            }
        }
    }

    private fun resend() {
        // Hiding the link first stops a second tap from starting another upload while this one
        // runs; changeState shows it again if the retry fails.
        findViewById<TextView>(R.id.resend).visibility = View.GONE
        // Reuses the JPEG written by the preview screen; a missing "flag_file" extra makes the
        // File constructor throw.
        val file = File(intent.getStringExtra("flag_file"))
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.sending)
        dialog.showDelay(350)
        val presenter = SystemPresenter()
        presenter.uploadFile(file, object: ResultCallBack<UploadFileResult>(){
            override fun call(code: Int, result: UploadFileResult?) {
                if (result?.data != null) {
                    presenter.sendFileMsg(intent.getStringExtra("flag_sn")?:"", result?.data!!,intent.getStringExtra("flag_data")!!
                        , object: ResultCallBack<BaseResult>() {
                        override fun call(code: Int, result: BaseResult?) {
                            dialog.dismiss()
                            // Only an explicit true success marks the send as done; a null result
                            // or null success counts as failure.
                            changeState(result?.success == true)
                        }
                    })
                } else {
                    dialog.dismiss()
                    changeState(false)
                }
            }
        })
    }
}
