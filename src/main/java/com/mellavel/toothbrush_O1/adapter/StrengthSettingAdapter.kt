/*
 * Shows strength options as rows with a label, and marks the row whose level equals the selected
 * strength. Selection starts at Level.AUTO's value. updateSelect sets it from outside, and a tap
 * sets it from the row's level. Either way every row is redrawn, and a tap also reports the
 * position and level to the callback from setOnItemClick.
 */
package com.mellavel.toothbrush_O1.adapter

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.Level
import com.mellavel.toothbrush_O1.pojo.StrengthLevel

class StrengthSettingAdapter(context: Context, datas: MutableList<StrengthLevel>) :
    BaseAdapter<StrengthLevel>(context, datas) {
    /**
     * Null until setOnItemClick is called; taps still change the selection without it.
     */
    private var onItemClick: ((pos: Int, level: StrengthLevel) -> Unit)? = null
    // 当前选中的力度
    private var mSelectStrength = Level.AUTO.value

    /**
     * 根据力度等级更新数据
     */
    fun updateSelect(strength: Int) {
        mSelectStrength = strength
        notifyDataSetChanged()
    }

    override fun getItemHolder(viewType: Int): ItemHolder {
        return Holder()
    }

    // 外部点击回调
    fun setOnItemClick(click: (pos: Int, level: StrengthLevel) -> Unit) {
        this.onItemClick = click
    }

    inner class Holder : ItemHolder(R.layout.ac_strength_setting_item) {
        init {
            itemView.setOnClickListener {
                // adapterPosition indexes straight into datas.
                val pos = this.adapterPosition
                val strengthLevel = datas[pos]
                mSelectStrength = strengthLevel.level
                // The selection is updated and redrawn before the callback runs, so the listener
                // sees the new state.
                notifyDataSetChanged()
                onItemClick?.invoke(pos, strengthLevel)
            }
        }

        override fun refreshData(data: StrengthLevel?) {
            val strengthLevelStr =
                mContext.getString(data?.resId ?: 0)
            val textView = itemView.findViewById<AppCompatTextView>(R.id.tv_strength_level)
            textView.text = strengthLevelStr
            val flagView = itemView.findViewById<AppCompatImageView>(R.id.iv_strength_selected)
            // Matches on level value, not on position, so every row sharing the selected level
            // shows the mark.
            flagView.visibility = if (data?.level == mSelectStrength) View.VISIBLE else View.INVISIBLE
        }
    }

}
