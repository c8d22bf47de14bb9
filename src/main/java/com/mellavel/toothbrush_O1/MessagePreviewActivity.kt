/*
 * Shows a preview of a message, renders the preview area into a JPEG and sends it. The send button
 * leads to saveToAlbum, which writes the image through saveImage; sendMsg then uploads the file
 * and, once the upload returns data, sends a file message built from the "flag_sn" and "flag_data"
 * extras. Both success and failure end in launchResult, which opens MessageSendResultActivity with
 * the original extras plus the image path and a success flag. The intent extras act as the shared
 * state and are read again inside the callbacks rather than kept in fields.
 */
package com.mellavel.toothbrush_O1

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.result.BaseResult
import com.mellavel.toothbrush_O1.pojo.result.UploadFileResult
import com.mellavel.toothbrush_O1.presenter.SystemPresenter
import com.mellavel.toothbrush_O1.utils.MapPIxUtils
import com.mellavel.toothbrush_O1.widgets.CProgressDialog

import java.io.File

class MessagePreviewActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_msg_board_preview)
        findViewById<TextView>(R.id.send).setOnClickListener(this)
        val data = intent.getStringExtra("flag_data")
        // A zero "flag_idx", which is also the default when the extra is missing, leaves the
        // ImageView unchanged; any other value is used as a drawable resource id.
        val idx = intent.getIntExtra("flag_idx", 0)
        if (idx != 0) {
            findViewById<ImageView>(R.id.emotion_iv).setImageResource(idx)
        }
        findViewById<TextView>(R.id.preview).setText(data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.mellavel.toothbrush2.R.id.send -> {
                showDialog()
            }
        }
    }

    private fun showDialog() {
        saveToAlbum(true)
    }

    // When gotoSend is true the image is only sent; otherwise it is also copied to the album
    private fun saveToAlbum(gotoSend: Boolean) {
        if (!gotoSend) {
            if (checkPermission()) {
                // Writing to the album needs storage permission; if it is not granted yet,
                // checkPermission only requests it, and nothing is saved or sent on this call.
                val file = saveImage()
                if (file == null) {
                    app.showToast(R.string.send_fail)
                } else {
                    copyFile(file)
                    sendMsg(file)
                }
            }
        } else {
            val file = saveImage()
            if (file == null) {
                app.showToast(R.string.send_fail)
            } else {
                sendMsg(file)
            }
        }
    }

    // Renders the preview group into a JPEG under the app's external cache folder
    private fun saveImage(): File? {
        val cacheDir = File(getExternalFilesDir("cache"), "tmp")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        // buildDrawingCache fills the view's cached bitmap, so drawingCache below returns the
        // current rendering of the preview group.
        findViewById<RelativeLayout>(R.id.emotion_group).buildDrawingCache()
        val bitmap =
            MapPIxUtils.scaleBitmap(findViewById<RelativeLayout>(R.id.emotion_group).drawingCache, 80, 160)
        // The millisecond timestamp in the name keeps repeated sends from overwriting an earlier
        // capture.
        val file = File(cacheDir, "msg_"+System.currentTimeMillis() + ".jpg")
        if (MapPIxUtils.saveImageFile(bitmap, file.absolutePath, Bitmap.CompressFormat.JPEG)) {
            // The scaled bitmap is recycled on both paths because only the saved file is used
            // afterwards; a null return is turned into a send_fail toast by saveToAlbum.
            if (bitmap.isRecycled == false) {
                bitmap.recycle()
            }
            return file
        }
        if (bitmap.isRecycled == false) {
            bitmap.recycle()
        }
        return null
    }

    private fun copyFile(file: File) {
        MapPIxUtils.saveToAlbum(this, file.absolutePath)
    }

    private fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is not checked in onRequestPermissionsResult, which reacts to every
            // result the same way.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Whatever the user chose, this continues with saveToAlbum(true), which sends the image
        // without checking permission again.
        saveToAlbum(true)
    }

    private fun sendMsg(file: File) {
        val pDialog = CProgressDialog(this)
        pDialog.setMessage(R.string.sending)
        pDialog.showDelay(350)
        val presenter = SystemPresenter()
        // Two requests are chained: the upload's result data becomes the file reference for
        // sendFileMsg, and the dialog is dismissed on each branch that ends the chain.
        presenter.uploadFile(file, object: ResultCallBack<UploadFileResult>(){
            override fun call(code: Int, result: UploadFileResult?) {
                if (result?.data != null) {
                    val data = intent.getStringExtra("flag_data")
                    // A missing "flag_sn" is sent as an empty string, while a missing "flag_data"
                    // throws at the !! below.
                    val sn = intent.getStringExtra("flag_sn") ?: ""
                    presenter.sendFileMsg(sn, result?.data!!, data!!, object: ResultCallBack<BaseResult>(){
                        override fun call(code: Int, result: BaseResult?) {
                            pDialog.dismiss()
                            // A null result or a null success value counts as failure.
                            val state = result?.success?:false
                            launchResult(file, state)
                        }
                    })
                } else {
                    pDialog.dismiss()
                    launchResult(file, false)
                }
            }
        })
    }

    /**
     * Forwards the extras so the result screen can show the recipient name and resend the same
     * file without rendering it again.
     */
    fun launchResult(file: File, success: Boolean) {
        val intent = Intent(this, MessageSendResultActivity::class.java)
        intent.putExtra("flag_sn", getIntent().getStringExtra("flag_sn"))
        intent.putExtra("flag_data", getIntent().getStringExtra("flag_data"))
        intent.putExtra("flag_file", file.absolutePath)
        intent.putExtra("flag_result", success)
        intent.putExtra("flag_name", getIntent().getStringExtra("flag_name"))
        startActivity(intent)
    }
}
