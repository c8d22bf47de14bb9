/*
 * Handles picking a device in the popup list. It closes the popup, clears MainFragment's list,
 * resets its data index to 0 and requests data for the chosen serial code. The refresh spinner is
 * then shown.
 */
package com.mellavel.toothbrush_O1.fragments

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.adapter.OnItemClickListener
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.services.presenter.ResultRunnable
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.widgets.DeviceListPopView

class SwitchPopItemClickListener(var popView: DeviceListPopView, var fragment: MainFragment) :
    OnItemClickListener<DeviceInfo> {
    override fun onItemClick(info: DeviceInfo, v: View, pos: Int) {
        popView.dismiss()
        fragment?.mAdapter?.removeAll()
        fragment?.mCurrentDataIdx = 0;
        fragment?.getDatas(info.snCode, object : ResultRunnable<Boolean>() {
            override fun run() {
                // Only a result of exactly true saves the serial code and switches the fragment;
                // false or null leaves the current device as it was.
                if (true == carry) {
                    DataUtils.saveInfoSn(info.snCode)
                    fragment?.switchSn(info.snCode)
                }
            }
        }, null)
        // Shows the spinner after the request has been issued, and requires the fragment's view to
        // exist.
        fragment.getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
    }
}
