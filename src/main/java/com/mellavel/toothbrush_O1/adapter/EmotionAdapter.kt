/*
 * Shows emotion images, with a cover drawn over the selected ones. setWidth must run before any
 * row is bound, because the lateinit layout params are read in onBindViewHolderContent.
 * resetSelected only clears flags on the items, so rows change on their next bind.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.EmotionItem

class EmotionAdapter(context: Context, list: MutableList<EmotionItem>, onClick: OnItemClickListener<EmotionItem>) : BaseRecyclerViewAdapter<EmotionItem, EmotionAdapter.ItemHolder>(context, list, onClick) {

    private lateinit var mLayoutParamsLeft: RecyclerView.LayoutParams
    private lateinit var mLayoutParams: RecyclerView.LayoutParams
    /**
     * Builds square params of width × width. In the left variant, the value passed as leftMargin
     * becomes rightMargin: setWidth(120, 8, 4) gives 120×120 with top 8 and right 4.
     */
    fun setWidth(width: Int, topMargin: Int, leftMargin: Int) {
        mLayoutParams = RecyclerView.LayoutParams(width, width)
        mLayoutParams.topMargin = topMargin
        mLayoutParamsLeft = RecyclerView.LayoutParams(width, width)
        mLayoutParamsLeft.topMargin = topMargin
        mLayoutParamsLeft.rightMargin = leftMargin
    }

    override fun onCreateViewHolderContent(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(inflater.inflate(R.layout.ac_main_frg_msg_board_emotion_item, parent, false))
    }

    override fun onBindViewHolderContent(holder: ItemHolder, position: Int) {
        // Every item gets its own copy of the LayoutParams built in setWidth.
        holder.itemView.setLayoutParams(RecyclerView.LayoutParams(mLayoutParamsLeft))
        holder.update(item = list?.get(position!!)!!)
    }

    /**
     * Does not notify the adapter, so the caller must refresh the list to hide the covers.
     */
    fun resetSelected() {
        list?.forEach {
            it.isSelected = false
        }
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iv = view.findViewById<ImageView>(R.id.iv)
        private val cover = view.findViewById<View>(R.id.cover)
        fun update(item: EmotionItem) {
            iv.setBackgroundResource(item.resId)
            // GONE hides the cover on unselected items, and each bind sets it again for reused
            // holders.
            cover.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }
    }
}
