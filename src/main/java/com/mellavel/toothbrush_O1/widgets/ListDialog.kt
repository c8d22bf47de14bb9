package com.mellavel.toothbrush_O1.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.ListDialogAdapter
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.pojo.DialogListItem

/**
 * Bottom sheet listing [list] by name. Tapping a row dismisses the dialog and reports the row.
 */
class ListDialog(context: Context, list: List<DialogListItem>) : Dialog(context, R.style.Theme_Transparent) {
    private var mItemClick: ((item: DialogListItem, position: Int) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_list)
        // Full screen width, wrapped height, pinned to the bottom edge.
        val attr = window?.attributes
        attr?.width = context.resources.displayMetrics.widthPixels
        attr?.height = WindowManager.LayoutParams.WRAP_CONTENT
        attr?.gravity = Gravity.BOTTOM
        window?.attributes = attr

        val rv = findViewById<RecyclerView>(R.id.list_dialog_rv)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.adapter = ListDialogAdapter(context, list, object : OnItemClickListener<DialogListItem> {
            override fun onItemClick(item: DialogListItem, v: View, pos: Int) {
                dismiss()
                mItemClick?.invoke(item, pos)
            }
        })
        findViewById<View>(R.id.list_dialog_cancel).setOnClickListener { dismiss() }
    }

    /**
     * Only one callback is kept; a later call replaces the earlier one.
     */
    fun setOnItemClick(callback: (item: DialogListItem, position: Int) -> Unit) {
        mItemClick = callback
    }
}
