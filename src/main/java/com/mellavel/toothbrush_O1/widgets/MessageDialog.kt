package com.mellavel.toothbrush_O1.widgets

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.mellavel.toothbrush_O1.R

/**
 * Notice shown before a device is deleted: it explains that the device's data will no longer be
 * shown. Cancel just closes it; confirm closes it and then calls the confirm callback.
 */
class MessageDialog(context: Context) : Dialog(context, R.style.Theme_Transparent) {
    private val mContentView: View = View.inflate(context, R.layout.cus_dialog, null)
    private var mConfirmClick: ((dialog: Dialog) -> Unit)? = null

    init {
        setContentView(mContentView)
        mContentView.findViewById<TextView>(R.id.txt_dia_title).text =
            context.getString(R.string.data_show_delete_dialog_title)
        mContentView.findViewById<TextView>(R.id.txt_dia_content).text =
            context.getString(R.string.data_show_delete_dialog_msg)
        mContentView.findViewById<TextView>(R.id.btn_left).run {
            text = context.getString(R.string.const_label_cancel)
            setOnClickListener { dismiss() }
        }
        mContentView.findViewById<TextView>(R.id.btn_right).run {
            text = context.getString(R.string.const_label_sure)
            setOnClickListener { dismiss(); mConfirmClick?.invoke(this@MessageDialog) }
        }
    }

    fun setConfirmClick(callback: (dialog: Dialog) -> Unit) {
        mConfirmClick = callback
    }
}
