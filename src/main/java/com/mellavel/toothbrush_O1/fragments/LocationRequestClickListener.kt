/*
 * Dialog button handler that always dismisses the dialog, then runs the callback only for button
 * index 1.
 */
package com.mellavel.toothbrush_O1.fragments

import com.mellavel.toothbrush_O1.widgets.TDialog

class LocationRequestClickListener(var dialog: TDialog, var positiveCallback: ()->Unit):
    TDialog.OnButtonClick {
    override fun onClick(index: Int) {
        dialog?.dismiss()
        if (index == 1) {
            positiveCallback?.invoke()
        }
    }
}
