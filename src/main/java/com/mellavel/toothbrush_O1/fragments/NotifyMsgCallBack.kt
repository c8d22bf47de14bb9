/*
 * Handles the push message list. On success it shows the dot when any message has reader set to
 * false. It opens the fragment's notify dialog only if there are unread messages and at least one
 * message was created after time.
 */
package com.mellavel.toothbrush_O1.fragments

import android.view.View
import android.widget.ImageView
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.PushListResult

/**
 * notify msg callback
 */
class NotifyMsgCallBack(private val dotView: ImageView,
                        private val fragment: MainFragment,
                        private val time: Long) : ResultCallBack<PushListResult>() {
    override fun call(code: Int, result: PushListResult?) {
        if (result?.success == true) {
            val msgCount = result.data?.count {
                it.reader == false
            } ?: 0
            dotView.visibility = if (msgCount > 0) View.VISIBLE else View.GONE
            // A null createTime counts as 0. The two counts are independent, so the newer message
            // does not have to be an unread one.
            val newCount = result.data?.count {
                (it.createTime ?: 0) > time
            } ?: 0
            if (msgCount > 0 && newCount > 0) fragment.showNotifyMsgDialog(result.data!!)
        }
    }
}
