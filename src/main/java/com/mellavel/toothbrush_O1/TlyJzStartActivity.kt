/*
 * Walks the user through three stages with the brush, sending each stage number to
 * BLeService.tlyJz with a 15-second TimeoutRunnable. The index field holds the current stage and
 * is shared by startJY, start and waringDialog. It only moves forward when a stage succeeds.
 * Between stages a dialog shows the prompt for the stage in index. Its confirm button runs startJY
 * again, and its cancel button closes the screen.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.mellavel.toothbrush_O1.manager.BLeManager
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.services.presenter.TimeoutRunnable
import com.mellavel.toothbrush_O1.widgets.TDialog
import com.mellavel.toothbrush_O1.widgets.ToastUtils

import kotlinx.coroutines.launch

import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView

class TlyJzStartActivity : NoTitleBarBaseActivity() {

    /**
     * Holds the prompt for stage i at labels[i - 1]. These are filled in onCreate before startJY
     * runs, because start and waringDialog read them.
     */
    val labels = arrayOfNulls<String>(3)
    /**
     * The current stage is 1-based and runs from 1 to 3.
     */
    var index = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_dev_moreset_tly_jz)
        labels[0] = getString(R.string.tab_dev_more_tly_jz_1)
        labels[1] = getString(R.string.tab_dev_more_tly_jz_2)
        labels[2] = getString(R.string.tab_dev_more_tly_jz_3)
        startJY()
    }

    fun startJY() {
        // If the device check fails, this returns without sending, so the screen stays open.
        if (!BLeManager!!.checkBleDeviceNormal(this)) {
            return
        }

        // Sends the current step; the brush's answer leads to the next step's prompt, repeats
        // this step's prompt on a refusal or timeout, or ends with success after step 3.
        start(index)
        BLeService.tlyJz(index, object : TimeoutRunnable(15 * 1000) {
            override fun business() {
                // Back on the UI thread; once the activity is destroyed, lifecycleScope drops it.
                lifecycleScope.launch {
                    // For example, with index 2 and result true, index becomes 3 and the stage-3
                    // prompt is shown. With index 3 and result true, the success toast is shown
                    // and the screen finishes.
                    if (isTimeout || result != true) waringDialog()
                    else if (index < 3) { index++; waringDialog() }
                    else { ToastUtils.show(this@TlyJzStartActivity, R.string.jzz_suc); finish() }
                }
            }
        })
    }

    private fun waringDialog() {
        val dialog = TDialog(this)
        dialog.setTitle("")
        // After a success, index has already moved on, so this shows the next stage's prompt.
        // After a failure, it shows the same stage's prompt again.
        dialog.setMessage(labels[index - 1].toString())
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setButton(getString(R.string.const_label_cancel), getString(R.string.jzz_start))
        dialog.setOnButtonClick(object : TDialog.OnButtonClick {
            // Here index is the tapped button and shadows the stage field. A value of 0 closes the
            // screen. Any other value reruns startJY with the unchanged stage.
            override fun onClick(index: Int) {
                if (index == 0) {
                    dialog.dismiss()
                    finish()
                } else {
                    dialog.dismiss()
                    startJY()
                }
            }
        })
    }

    /**
     * Shows only the brush image for stage s and colours the markers for stages 2 and 3 once s
     * reaches them. The markers are never reset, which matches index only rising.
     */
    private fun start(s: Int) {
        findViewById<AutoAdaptiveSizeImageView>(R.id.ic_brush1).setVisibility(if (s == 1) View.VISIBLE else View.INVISIBLE)
        findViewById<AutoAdaptiveSizeImageView>(R.id.ic_brush2).setVisibility(if (s == 2) View.VISIBLE else View.INVISIBLE)
        findViewById<AutoAdaptiveSizeImageView>(R.id.ic_brush3).setVisibility(if (s == 3) View.VISIBLE else View.INVISIBLE)
        if (s > 1) {
            findViewById<AutoAdaptiveSizeTextView>(R.id.p_2).setBackgroundResource(R.drawable.circle_5fc48d_shape)
        }
        if (s > 2) {
            findViewById<AutoAdaptiveSizeTextView>(R.id.p_3).setBackgroundResource(R.drawable.circle_5fc48d_shape)
        }
        // When s is 1, txt_dec1 is left as it is.
        when (s) {
            2 -> findViewById<AutoAdaptiveSizeTextView>(R.id.txt_dec1).setText(labels[1])
            3 -> findViewById<AutoAdaptiveSizeTextView>(R.id.txt_dec1).setText(labels[2])
        }
    }
}
