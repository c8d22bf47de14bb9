/*
 * Shows notification messages with a title, content, read marker and formatted creation time.
 * Missing data falls back to placeholder text, so a null item still draws a row.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.MsgInfo
import java.text.SimpleDateFormat
import java.util.Date
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeTextView

class NOtifyAdapter(context: Context?, datas: List<MsgInfo>?):BaseAdapter<MsgInfo>(context, datas) {
    override fun getItemHolder(viewType: Int): ItemHolder {
        return Holder()
    }

    inner class Holder : BaseAdapter<MsgInfo>.ItemHolder(R.layout.ac_notify_item) {

        override fun refreshData(data: MsgInfo?) {

            // A null item or null title shows "--"; the content line below does the same.
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_title).text =
                data?.title ?: "--"
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_content).text =
                data?.content ?: "--"
            // The unread marker is hidden only when reader is true; null data or a null flag
            // counts as unread.
            itemView.findViewById<AutoAdaptiveSizeImageView>(R.id.status_readed).visibility =
                if (data?.reader ?: false) View.INVISIBLE else View.VISIBLE
            // createTime is read as epoch milliseconds and formatted with the device's default
            // time zone. A null or zero time leaves the field empty instead of showing the epoch.
            itemView.findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).text =
                if (data?.createTime ?: 0L != 0L) SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(
                    Date(data?.createTime ?: 0L)
                ) else ""
        }
    }
}
