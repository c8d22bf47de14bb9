package com.mellavel.toothbrush_O1.widgets

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts a vertical gap of `space` pixels between the items of a vertical list. The first item
 * gets no gap above it, so the list starts flush with its top.
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = 0
        outRect.right = 0
        outRect.bottom = 0
        // NO_POSITION (-1) is an item being removed; it keeps its gap so the list does not jump.
        outRect.top = if (position == 0) 0 else space
    }
}
