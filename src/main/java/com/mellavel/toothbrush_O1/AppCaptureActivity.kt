/*
 * Adds a back button, a torch toggle and reading a QR code from a gallery image to the library's
 * barcode scanner screen. The torch state is kept in the scanner view's tag and flips on each tap.
 * Picking an image opens the system picker with REQUEST_CODE. The returned image is decoded to a
 * bitmap and scanned on a worker thread through FileUtils.zxingScanQrcodePicture. Non-blank text
 * is handed back to the caller under Intents.Scan.RESULT with RESULT_OK, and the activity
 * finishes; otherwise the scanner stays open.
 */
package com.mellavel.toothbrush_O1

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import com.mellavel.toothbrush_O1.utils.FileUtils
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import java.io.InputStream
import kotlin.concurrent.thread

class AppCaptureActivity : CaptureActivity(), View.OnClickListener {
    companion object {
        /**
         * Request code that links onActivityResult to the gallery pick started in onClick.
         */
        private const val REQUEST_CODE = 100
    }

    private var barCodeView: DecoratedBarcodeView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(com.mellavel.toothbrush2.R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.light).setOnClickListener(this)
        findViewById<View>(R.id.album).setOnClickListener(this)
        barCodeView = findViewById(R.id.zxing_barcode_scanner)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.mellavel.toothbrush2.R.id.btn_back -> finish()
            R.id.light -> {
                // the view tag remembers whether the torch is on
                barCodeView?.let {
                    // A null tag means the torch has not been toggled yet and is treated as off,
                    // so the first tap turns it on.
                    if (it.tag == null || it.tag == false) {
                        it.setTorchOn()
                        it.tag = true
                    } else {
                        it.setTorchOff()
                        it.tag = false
                    }
                }
            }
            R.id.album -> {
                // EXTRA_ALLOW_MULTIPLE set to false asks the picker for a single image, which is
                // read later from data.data.
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                }, REQUEST_CODE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> data?.let {
                        // Opening, decoding and scanning run off the main thread, so a large image
                        // does not hold up the UI.
                        thread {
                            var inputStream: InputStream? = null
                            try {
                                // With no URI the thread ends here; the finally block still runs,
                                // with no stream to close.
                                val uri: Uri = data.data ?: return@thread
                                inputStream = contentResolver.openInputStream(uri)
                                val originBmp = BitmapFactory.decodeStream(inputStream)
                                // decodeStream yields null for data it cannot decode, and in that
                                // case nothing else happens and the scanner stays open.
                                originBmp?.let {
                                    FileUtils.zxingScanQrcodePicture(originBmp).apply {
                                        // A blank scan result means no QR content was found, so
                                        // the user gets a toast and can pick another image.
                                        if (isBlank()) {
                                            (application as GApplication).showToast(R.string.not_found_qrcode_content)
                                        } else {
                                            val intent = Intent()
                                            intent.putExtra(Intents.Scan.RESULT, this)
                                            setResult(Activity.RESULT_OK, intent)
                                            finish()
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Any failure while opening, decoding or scanning is only logged,
                                // and the camera scanner stays on screen.
                                e.printStackTrace()
                            } finally {
                                // Closed in finally so the stream is released whether scanning
                                // succeeds, finds nothing or throws.
                                inputStream?.close()
                            }
                        }
                    }
                }
            }
        }
    }
}
