/*
 * Wraps a CProgressDialog as a () -> Unit callback that dismisses it when invoked.
 */
package com.mellavel.toothbrush_O1.fragments

import com.mellavel.toothbrush_O1.widgets.CProgressDialog

/**
 * Action to dismiss dialog progress
 */
internal class DismissDialogAction(private val pDialog: CProgressDialog) : Function0<Unit> {
    override fun invoke() {
        pDialog.dismiss()
    }
}
