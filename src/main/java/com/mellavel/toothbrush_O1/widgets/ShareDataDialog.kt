package com.mellavel.toothbrush_O1.widgets

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.mellavel.toothbrush_O1.R

/**
 * Full-screen share sheet: a card with the QR code on top and a panel of share targets at the
 * bottom. The caller fills in and wires up the views of [menuView].
 */
class ShareDataDialog(context: Context) : Dialog(context, R.style.Theme_Transparent) {
    /**
     * Content view (layout dialog_share_data), holding the card, the share buttons and the cancel
     * button.
     */
    val menuView: View = LayoutInflater.from(context).inflate(R.layout.dialog_share_data, null)

    init {
        setContentView(menuView)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
