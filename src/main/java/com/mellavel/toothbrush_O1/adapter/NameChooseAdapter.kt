/*
 * Lists names for the user to choose from, and shows a check view on items whose selected flag is
 * set. The flags live on the NameItem objects themselves, so resetSelected clears them in place
 * and redraws.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.NameItem

class NameChooseAdapter(context: Context, list: List<NameItem>, itemClick: OnItemClickListener<NameItem>) :
    BaseRecyclerViewAdapter<NameItem, NameChooseAdapter.ItemHolder>(context, list, itemClick) {

    override fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = inflater!!.inflate(R.layout.ac_name_choose_list_item, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolderContent(holder: ItemHolder, position: Int) {
        holder.update(list[position])
    }

    fun resetSelected() {
        // The shared items are changed directly, so anyone else holding this list also sees them
        // as unselected.
        for (item in list) {
            item.selected = false
        }
        // A full refresh is needed because any row may have been checked.
        notifyDataSetChanged()
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameTv: TextView = view.findViewById(R.id.name)
        private val selectedView: View = view.findViewById(R.id.region_checked)

        fun update(item: NameItem) {
            nameTv.text = item.name
            // GONE removes the check view from layout, unlike INVISIBLE, so unselected rows may
            // lay out differently.
            selectedView.visibility = if (item.selected) View.VISIBLE else View.GONE
        }
    }
}
