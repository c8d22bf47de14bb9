/*
 * Invoking this () -> Unit callback dismisses the wrapped progress dialog.
 */
package com.mellavel.toothbrush_O1.fragments

import com.mellavel.toothbrush_O1.widgets.CProgressDialog

/**
 * Action to dismiss progress
 */
internal class DismissProgressAction(private val progress: CProgressDialog) : () -> Unit {
    override fun invoke() {
        progress.dismiss()
    }
}
