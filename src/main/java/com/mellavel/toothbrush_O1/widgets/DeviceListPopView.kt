package com.mellavel.toothbrush_O1.widgets

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.R

/**
 * Device switch popup: a list of the bound devices dropped down below an anchor view.
 */
class DeviceListPopView {
    private var mPopupWindow: PopupWindow? = null

    val isShowing: Boolean
        get() = mPopupWindow?.isShowing == true

    /**
     * Shows [adapter]'s rows in a full-width popup below [anchor]. A popup already shown by this
     * instance is closed first. Outside taps close it; the back key is left to the caller.
     */
    fun show(activity: Activity, anchor: View, adapter: RecyclerView.Adapter<*>) {
        dismiss()
        val content = LayoutInflater.from(activity)
            .inflate(R.layout.ac_maiin_frg_main_switch_pop, null) as ViewGroup
        content.setBackgroundColor(Color.WHITE)
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        content.addView(rv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val pop = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A background drawable is needed for outside touches to close the popup.
        pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pop.isOutsideTouchable = true
        pop.showAsDropDown(anchor)
        mPopupWindow = pop
    }

    fun dismiss() {
        mPopupWindow?.dismiss()
        mPopupWindow = null
    }
}
