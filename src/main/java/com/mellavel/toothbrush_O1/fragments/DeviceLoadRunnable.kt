/*
 * Runs after the bound-device list arrives as carry and decides what the main fragment shows. With
 * no list it reports a network error, and if checkBrush fails it shows one placeholder card.
 * Otherwise it picks a serial number, switches to it and asks MainTabPresenter for the next page
 * of brushing data. The page callback updates the adapter, the paging index and the refresh
 * spinner, then reports true or false through the optional runnable. The sn holder is a Ref, so a
 * serial picked here is visible to whoever passed it in.
 */
package com.mellavel.toothbrush_O1.fragments

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.GetSycInfoResult
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.presenter.MainTabPresenter
import com.mellavel.toothbrush_O1.services.NetCallBack
import com.mellavel.toothbrush_O1.services.presenter.ResultRunnable
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import kotlin.jvm.internal.Ref

/**
 * device result call back
 */
internal class DeviceLoadRunnable(private val sn: Ref.ObjectRef<String>,
                                  private val fragment: MainFragment,
                                  private val callback: (() -> Unit)?,
                                  private val runnable: ResultRunnable<Boolean>?
) : ResultRunnable<ArrayList<DeviceInfo>>() {

    override fun run() {
        if (carry != null) {
            Log.i("des", "getdatas ,sn " + sn.element)
            // When checkBrush returns false, a single default UserBrushInfo card replaces the
            // adapter contents and paging is turned off. The chained runnable is not run in this
            // branch.
            if (!fragment.checkBrush()) {
                callback?.invoke()
                fragment.foundData(true, "")
                val info = UserBrushInfo()
                val datas = ArrayList<UserBrushInfo>()
                datas.add(info)
                fragment.mAdapter?.removeAll()
                fragment.mAdapter?.hasMoreData = false
                fragment.initCardGroup(datas)
                return
            }
            // The first device's snCode is used only when no serial is chosen yet and the list has
            // items. A blank sn with an empty list passes through unchanged.
            if (sn.element.isBlank() && carry?.isNotEmpty()!!) {
                sn.element = carry!![0].snCode
            }
            fragment.switchSn(sn.element)
            // The page requested is mCurrentDataIdx + 1, so an index of 0 requests page 1. The
            // index only advances when a page comes back non-empty.
            MainTabPresenter.getDatas(sn.element, fragment.mCurrentDataIdx + 1, object : NetCallBack<GetSycInfoResult>() {
                override fun run() {
                    callback?.invoke()
                    var result = true
                    // The pull-to-refresh spinner stops whatever the outcome.
                    fragment.mContentView!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
                    // A code of -1 or a missing response is treated as a network failure.
                    if (code == -1 || response == null) {
                        fragment.app.showToast(R.string.net_error)
                        fragment.foundData(false, fragment.context!!.getString(R.string.net_error))
                        result = false
                    } else if (success == true) {
                        val list = response!!.datas
                        if (list.size > 0) {
                            fragment.mCurrentDataIdx++
                            fragment.mUserBrushList.addAll(list)
                            // A full page of 10 items leaves paging on. A page of 7 items, for
                            // example, ends it.
                            fragment.mAdapter?.hasMoreData = list.size == 10
                            fragment.initCardGroup(list)
                        } else {
                            fragment.mAdapter?.hasMoreData = false
                            // The empty card, with volid set to false, is added only when the
                            // adapter holds nothing, so earlier pages stay on screen.
                            if ((fragment.mAdapter?.itemCount ?: 0) == 0) {
                                //init empty card
                                val userBrushInfo = UserBrushInfo()
                                userBrushInfo.volid = false
                                val emptyInfo = ArrayList<UserBrushInfo>()
                                emptyInfo.add(userBrushInfo)
                                fragment.initCardGroup(emptyInfo)
                            }
                        }
                        fragment.foundData(true, fragment.app.getString(R.string.nodatafound))
                    } else {
                        // A server-side failure shows errMsg and reports false.
                        ToastUtils.show(fragment.context!!, errMsg!!)
                        result = false
                    }
                    // result stays true only on the success branch, which includes an empty page.
                    runnable?.carry = result
                    runnable?.run()
                }
            })
        } else {
            // A null device list is treated as a network error, and runnable is not run here.
            callback?.invoke()
            ToastUtils.show(fragment.app, R.string.net_error)
            fragment.foundData(false, fragment.app.getString(R.string.net_error))
        }
    }
}
