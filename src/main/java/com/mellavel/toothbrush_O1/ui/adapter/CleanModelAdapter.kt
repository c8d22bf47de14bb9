/*
 * Binds ModeCleanItem rows (name, description, icon) into a list and marks the row at selectIndex
 * as chosen; updateSelect moves the mark.
 */
package com.mellavel.toothbrush_O1.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.ModeCleanItem

class CleanModelAdapter(layoutResId: Int = R.layout.item_clean_mode) :
    BaseQuickAdapter<ModeCleanItem, BaseViewHolder>(layoutResId) {

    @Suppress("unused")
    fun updateSelect(index: Int){
        selectIndex = index
        notifyDataSetChanged()
    }
    var selectIndex = 0
        private set

    override fun convert(holder: BaseViewHolder, item: ModeCleanItem) {
        holder.setText(R.id.name, item.name)
        holder.setText(R.id.tvDesc, item.desc)
        holder.setImageResource(R.id.icon, item.icon)
        // The check mark shows only where the row's position equals selectIndex, and the full
        // refresh in updateSelect clears the old mark.
        holder.setVisible(R.id.checked, selectIndex == holder.bindingAdapterPosition)
    }
}
