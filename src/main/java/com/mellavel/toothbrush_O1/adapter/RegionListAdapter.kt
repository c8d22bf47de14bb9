/*
 * Lists regions, showing each RegionItem's lang and code, plus a check mark when its selected flag
 * is set. The selection state lives on the items in the list passed to the base adapter, so
 * holders only mirror it. resetSelected clears every flag and redraws the list.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.RegionItem

class RegionListAdapter (context: Context, list: List<RegionItem>, itemClick: OnItemClickListener<RegionItem>
) : BaseRecyclerViewAdapter<RegionItem, RegionListAdapter.ItemHolder>(context, list, itemClick) {

    override fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): ItemHolder =
            ItemHolder(inflater.inflate(R.layout.ac_region_list_item, parent, false))

    override fun onBindViewHolderContent(holder: ItemHolder, position: Int) {
        val item = list[position]
        holder.update(item)
    }

    /**
     * Flags are cleared on the items in place. notifyDataSetChanged then makes every visible row
     * rebind, since any number of rows may have been selected.
     */
    fun resetSelected() {
        list.forEach { it.selected = false }
        notifyDataSetChanged()
    }

    class ItemHolder(view: View): RecyclerView.ViewHolder(view) {
        private val nameTv = view.findViewById<TextView>(R.id.name)
        private val selectedView = view.findViewById<View>(R.id.region_checked)
        private val codeTv = view.findViewById<TextView>(R.id.code)

        fun update(item: RegionItem) {
            nameTv.text = item.lang
            // GONE rather than INVISIBLE frees the check mark's space when the item is unselected.
            // Both branches are set because holders are reused across items.
            selectedView.visibility = if (item.selected) View.VISIBLE else View.GONE
            codeTv.text = item.code
        }
    }
}
