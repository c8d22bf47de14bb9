/*
 * Runs once the bound device list arrives. It always dismisses the progress dialog, and it opens
 * the fragment's switch popup anchored at v only when the list is non-empty.
 */
package com.mellavel.toothbrush_O1.fragments

import android.view.View
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.services.presenter.ResultRunnable
import com.mellavel.toothbrush_O1.widgets.CProgressDialog

/**
 * shows the device switch popup once the bound device list is loaded
 */
internal class DeviceSwitchRunnable(private val pDialog: CProgressDialog,
                                    private val fragment: MainFragment,
                                    private val v: View) : ResultRunnable<ArrayList<DeviceInfo>>() {

    override fun run() {
        pDialog.dismiss()
        if (carry != null && carry!!.isNotEmpty()) {
            fragment.showSwitchPop(v, carry!!)
        }
    }
}
