/*
 * Shows a list of drawable resource ids as theme images and highlights the one at selectIndex.
 */
package com.mellavel.toothbrush_O1.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mellavel.toothbrush_O1.R

class PlanckThemeAdapter(layoutResId: Int = R.layout.item_planck_theme) :
    BaseQuickAdapter<Int, BaseViewHolder>(layoutResId) {

    @Suppress("unused")
    fun updateSelect(index: Int){
        selectIndex = index
        notifyDataSetChanged()
    }
    var selectIndex = 0
        private set

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.ivPlanckTheme, item)
        // The selection background shows only on the row whose position equals selectIndex, so
        // calling updateSelect moves the highlight.
        holder.setVisible(R.id.clBgSelected, selectIndex == holder.adapterPosition)
    }
}
