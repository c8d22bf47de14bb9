/*
 * Shows clean modes for a dialog, each with a name, description and icon, and a check mark on one
 * selected row. The selected row is held as a position in the adapter, not on the items. A change
 * to it redraws every row.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.ModeCleanItem

class ModeCleanO2DialogAdapter(
    context: Context,
    list: List<ModeCleanItem>,
    itemClick: OnItemClickListener<ModeCleanItem>
) :
    BaseRecyclerViewAdapter<ModeCleanItem, ModeCleanO2DialogAdapter.ListItemHolder>(context, list, itemClick) {

    /**
     * Starts at 0, so the first row is checked until updateSelectIndex picks another.
     */
    private var mSelectIndex = 0

    fun updateSelectIndex(index: Int) {
        // Out-of-range or unchanged indexes are ignored. For example, with 3 items, index 3 or -1
        // does nothing, and index 1 when 0 is selected redraws all rows.
        if (index >= 0 && index < list.size && mSelectIndex != index) {
            mSelectIndex = index
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): ListItemHolder {
        val view = inflater!!.inflate(R.layout.ac_main_frg_device_pop_mode_clean_o2_item, parent, false)
        return ListItemHolder(view)
    }

    override fun onBindViewHolderContent(holder: ListItemHolder, position: Int) {
        holder.update(list[position])
    }

    /**
     * Inner so that update can read the adapter's mSelectIndex.
     */
    inner class ListItemHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val nameTv: TextView = v.findViewById(R.id.name)
        private val descTv: TextView = v.findViewById(R.id.tvDesc)
        private val iconIv: ImageView = v.findViewById(R.id.icon)
        private val checkIv: ImageView = v.findViewById(R.id.checked)

        fun update(t: ModeCleanItem) {
            nameTv.text = t.name
            descTv.text = t.desc
            iconIv.setImageResource(t.icon)
            // INVISIBLE keeps the check mark's space, so row width does not shift when the
            // selection moves. The holder's adapterPosition is compared, not the item.
            checkIv.visibility = if (mSelectIndex == adapterPosition) View.VISIBLE else View.INVISIBLE
        }

    }
}
