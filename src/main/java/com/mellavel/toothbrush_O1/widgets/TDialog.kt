/*
 * Builds a transparent-themed dialog from cus_dialog with an optional title, a message and one or
 * two buttons. All setters look up their views in the single content view inflated here, so they
 * can be called before show(). Button taps are sent to one OnButtonClick listener as index 0
 * (left) or 1 (right). Callers usually set the title, message and buttons, register the listener,
 * and then call show().
 */
package com.mellavel.toothbrush_O1.widgets

import android.app.Dialog
import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.mellavel.toothbrush_O1.R
import views.AutoAdaptiveSizeTextView

class TDialog(context: Context) : Dialog(context, R.style.Theme_Transparent) {
    private var mOnButtonClick: OnButtonClick? = null
    private val mContentView: View = View.inflate(context, R.layout.cus_dialog, null)

    init {
        val systemService = context.getSystemService(Context.WINDOW_SERVICE)
        val wm = systemService as WindowManager
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealMetrics(displayMetrics)
        // The content is 75% of the real screen width, capped at 1000 px: 1080 px gives 810, while
        // 1440 px gives 1080, which is cut to 1000.
        val width = (displayMetrics.widthPixels * 0.75).toInt().run {
            if (this > 1000) 1000 else this
        }
        mContentView.findViewById<LinearLayout>(R.id.lay_content).layoutParams =
            RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(mContentView)
        // If no listener is set, the taps are ignored.
        mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_left)
            .setOnClickListener { mOnButtonClick?.onClick(0) }
        mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_right)
            .setOnClickListener { mOnButtonClick?.onClick(1) }
    }

    fun setTitle(title: String) {
        // A blank title hides the title view; a later non-blank title sets its text but does not
        // make it visible again.
        if (title.isBlank()) {
            mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_dia_title).visibility = View.GONE
        } else
            mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_dia_title).text = title
    }

    fun setMessage(message: CharSequence) {
        mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_dia_content).text = message
    }

    fun setClickMessage(message: CharSequence, gravity: Int = Gravity.CENTER_HORIZONTAL) {
        mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_dia_content).gravity = gravity
        mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_dia_content).text = message
        // LinkMovementMethod makes clickable spans in the message react to taps.
        mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_dia_content).movementMethod = LinkMovementMethod.getInstance()
    }

    val messageTextView: TextView
        get() = mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_dia_content)

    fun setMessage(messageRes: Int) {
        val message = mContentView.context.getString(messageRes)
        this.setMessage(message)
    }

    fun setButton(leftBtn: String?, rightBtn: String?) {
        // If either label is null, only the left button stays: the divider and the right button
        // are hidden, and the left button shows whichever label is non-null. It still reports
        // index 0.
        if (leftBtn == null || rightBtn == null) {
            mContentView.findViewById<View>(R.id.line_split).visibility = View.GONE
            mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_right).visibility = View.GONE
            mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_left).setBackgroundResource(R.drawable.bg_dialog_btn_bottom)
            mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_left).text = (leftBtn ?: rightBtn)
        } else {
            mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_left).text = leftBtn
            mContentView.findViewById<AutoAdaptiveSizeTextView>(R.id.btn_right).text = rightBtn
        }
    }

    fun setOnButtonClick(btnClick: OnButtonClick) {
        mOnButtonClick = btnClick
    }

    /**
     * As a fun interface, it lets callers pass a lambda to setOnButtonClick.
     */
    fun interface OnButtonClick {
        fun onClick(index: Int)
    }
}
