/*
 * Shows the push message list, where each row has a title, body text, a formatted creation time
 * and an unread dot. Rows are inflated from ac_push_list_item through the inherited inflater.
 * Binding hands the inherited context and the item at that position to ItemViewHolder.update. That
 * method rewrites every view on each bind.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.PushListResult
import com.mellavel.toothbrush_O1.utils.DateUtils

class PushListAdapter(context: Context, list: List<PushListResult.PushItem>,
                      onItemCLick: OnItemClickListener<PushListResult.PushItem>
) : BaseRecyclerViewAdapter<PushListResult.PushItem, PushListAdapter.ItemViewHolder>(context, list, onItemCLick) {

    var hasMoreData = true

    override fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.ac_push_list_item, parent, false))
    }

    override fun onBindViewHolderContent(holder: ItemViewHolder, position: Int) {
        val item = list[position]
        holder.update(context, item)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val titleTv = view.findViewById<TextView>(R.id.title)
        private val indicatorDotIv = view.findViewById<ImageView>(R.id.indicator_dot)
        private val contentTv = view.findViewById<TextView>(com.chad.library.R.id.content)
        private val dateTv = view.findViewById<TextView>(com.mellavel.toothbrush2.R.id.date)

        fun update(context: Context, item: PushListResult.PushItem) {
            // Each field is written on every bind, blank cases included, because holders are
            // recycled and would otherwise keep a previous item's values.
            titleTv.text = item.title ?: ""
            contentTv.text = item.content ?: ""

            val created = item.createTime
            // A missing createTime shows nothing rather than being formatted. For example, an item
            // with createTime null gets an empty date line, while one with a value goes through
            // DateUtils.formatYMDHM.
            dateTv.text = if (created == null) {
                ""
            } else {
                DateUtils.formatYMDHM(created)
            }

            // The unread dot appears only when reader is explicitly false. A null reader counts as
            // read, so items without the flag never show the dot.
            if (item.reader == null || item.reader == true) {
                indicatorDotIv.visibility = View.GONE
            } else {
                indicatorDotIv.visibility = View.VISIBLE
            }
        }
    }
}
