/*
 * Shows a modal dialog with a progress animation and an optional message, either at once or after
 * a delay posted to a Handler. Construction only stores state, while each show builds a fresh
 * Dialog and view tree and replaces any earlier one. setMessage updates both the stored text and
 * the live TextView. dismiss is final: it sets isDismissed, cancels a pending delayed show and
 * closes the dialog, and every later show returns without doing anything, so a new instance is
 * needed to show again.
 */
package com.mellavel.toothbrush_O1.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.TextView
import com.mellavel.toothbrush_O1.R
import views.AutoAdaptiveSizeUtils

class CProgressDialog(context: Context) {
    val mContext: Context = context
    /**
     * Bound to the looper of the thread that builds this object, so delayed shows run on that
     * thread.
     */
    val mHandler: Handler = Handler()
    /**
     * mShowTask calls this at run time, so replacing this lambda changes what a delayed show does.
     */
    var mRun: () -> Unit = {
        if (!isDismissed) {
            show()
        }
    }

    // Same instance for posting and removing, so pending shows can be cancelled
    private val mShowTask = Runnable { mRun() }
    var mMsgTv: TextView? = null
    var contentView: ViewGroup? = null
    fun setMessage(msg: String) {
        mMsg = msg
        mMsgTv?.text = msg
    }

    fun setMessage(msgResId: Int) {
        setMessage(mContext.getString(msgResId))
    }

    private var mCancelableOutside = true

    /**
     * Read only when show builds the dialog, so a change made after show takes effect on the next
     * show.
     */
    fun setCancelableOutside(enable: Boolean) {
        mCancelableOutside = enable
    }

    fun isShowing(): Boolean {
        return mDialog?.isShowing ?: false
    }

    private var isDismissed = false

    var mMsg: String? = null
    var mDialog: Dialog? = null
    fun show() {
        if (isDismissed) {
            return
        }
        if (mContext is Activity) {
            if (mContext.isFinishing) {
                return
            }
            // Any earlier dialog is closed first, so repeated show calls leave a single visible
            // dialog.
            try { mDialog?.dismiss() } catch (_: Exception) { }
            mDialog = Dialog(mContext, R.style.Theme_Transparent)
            // The same flag governs cancelling by back key and by outside touch.
            mDialog!!.setCanceledOnTouchOutside(mCancelableOutside)
            mDialog!!.setCancelable(mCancelableOutside)
            // The dialog is already on screen when the views are built and attached below.
            mDialog!!.show()
            val contentView2 = LinearLayout(mContext)
            contentView2.orientation = LinearLayout.VERTICAL
            contentView2.setBackgroundResource(R.drawable.bg_progress)
            contentView = contentView2
            val processView = ProgressView(mContext)
            val autoScale = AutoAdaptiveSizeUtils.getSizeScale(mContext)
            // Sizes follow the device scale factor, and the container gets the same width.
            val viewWidth = (350f * autoScale).toInt()
            val viewHeight = (280f * autoScale).toInt()
            processView.layoutParams = LayoutParams(viewWidth, viewHeight)
            contentView2.addView(processView)
            val tv = TextView(mContext)

            tv.setTextColor(Color.WHITE)
            tv.setTextSize(14f)
            mMsgTv = tv
            val lp0 = LinearLayout.LayoutParams(-1, -2)
            // 12 dp is converted to pixels through density and used for the left, right and bottom
            // margins.
            lp0.rightMargin = (12 * mContext.resources.displayMetrics.density).toInt()
            lp0.leftMargin = lp0.rightMargin
            lp0.bottomMargin = lp0.rightMargin
            tv.gravity = Gravity.CENTER_HORIZONTAL
            contentView2.addView(tv, lp0)
            // A message set before show is applied here.
            val tvMsg = mMsg
            if (tvMsg != null) {
                tv.text = mMsg
            }

            contentView2.layoutParams = LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT)
            mDialog!!.setContentView(contentView2)
        }
    }

    fun showDelay(delay: Long) {
        // Removing first means only the latest delay counts.
        mHandler.removeCallbacks(mShowTask)
        mHandler.postDelayed(mShowTask, delay)
    }

    fun dismiss() {
        isDismissed = true
        mHandler.removeCallbacks(mShowTask)
        try {
            if (mDialog != null) {
                mDialog!!.dismiss()
            }
        } catch (_: Exception) {
        }
    }
}
