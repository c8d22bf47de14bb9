/*
 * Lists locations by name, and marks each item whose selected flag is set with a highlight
 * background. Selection is kept on the items themselves, so whoever owns the list changes the
 * flags and then refreshes the adapter.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.LocationListResult.LocationInfo

class LocationListAdapter(context: Context, list: List<LocationInfo>, itemClick: OnItemClickListener<LocationInfo>) :
    BaseRecyclerViewAdapter<LocationInfo, LocationListAdapter.ItemHolder>(context, list, itemClick) {

    override fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = inflater!!.inflate(R.layout.ac_main_frg_dev_moreset_brush_location_list_item_wifi, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolderContent(holder: ItemHolder, position: Int) {
        holder.update(context, list[position])
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The view is looked up once when the holder is created and reused on every bind.
         */
        private var nameTv: TextView = view.findViewById(R.id.name)

        fun update(context: Context, item: LocationInfo) {
            nameTv.text = item.name
            // Both branches set the background. A recycled row that once showed a selected item
            // would otherwise keep the highlight.
            if (item.selected) {
                itemView.setBackgroundColor(context.resources.getColor(R.color.location_bg))
            } else {
                // A color of 0 is fully transparent, which removes the highlight.
                itemView.setBackgroundColor(0)
            }
        }
    }
}
