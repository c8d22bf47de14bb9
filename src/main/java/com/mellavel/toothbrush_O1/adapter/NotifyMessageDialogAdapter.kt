/*
 * Binds push items into rows of the notify-message dialog list, each row showing a formatted
 * creation time and a title. Rows are created from the inherited inflater, and binding hands the
 * item at that position to ItemViewHolder.update, which fills both text views.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.PushListResult
import com.mellavel.toothbrush_O1.utils.DateUtils

class NotifyMessageDialogAdapter(
        context: Context, list: List<PushListResult.PushItem>, onItemClick: OnItemClickListener<PushListResult.PushItem>
) : BaseRecyclerViewAdapter<PushListResult.PushItem, NotifyMessageDialogAdapter.ItemViewHolder>(context, list, onItemClick) {
    override fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Passing false for attachToRoot lets the parent supply layout params while the
        // RecyclerView attaches the row itself.
        return ItemViewHolder(inflater.inflate(R.layout.dialog_notify_msg_list_item, parent, false))
    }

    override fun onBindViewHolderContent(holder: ItemViewHolder, position: Int) {
        val item = list[position]
        holder.update(item)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val dateTv = view.findViewById<TextView>(R.id.date_tv)
        private val titleTv = view.findViewById<TextView>(com.mellavel.toothbrush2.R.id.title_tv)

        fun update(item: PushListResult.PushItem) {
            val created = item.createTime
            // A null createTime shows as an empty string, so DateUtils.formatYMDHM only ever
            // receives a non-null value.
            dateTv.text = if (created == null) {
                ""
            } else {
                DateUtils.formatYMDHM(created)
            }

            // A null title also becomes an empty string rather than leaving the recycled row's
            // earlier text in place.
            titleTv.text = item.title ?: ""
        }
    }
}
