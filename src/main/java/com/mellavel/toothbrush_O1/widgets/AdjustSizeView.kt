/*
 * An image view that keeps its background drawable's aspect ratio when the parent fixes exactly
 * one of its dimensions. The fixed side comes from its measure spec. The other side is scaled by
 * the ratio of the drawable's minimum width to its minimum height. In every other case, measuring
 * is left to the parent class.
 */
package com.mellavel.toothbrush_O1.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.mellavel.toothbrush_O1.utils.Log
import views.AutoAdaptiveSizeImageView

class AdjustSizeView(context: Context?, attrs: AttributeSet?) :
    AutoAdaptiveSizeImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val drawable: Drawable? = getBackground()
        Log.e("des", drawable?.toString())
        // This branch applies only when exactly one mode is EXACTLY. If both are exact, or neither
        // is, measuring falls through to super.
        if (drawable != null && (widthMode == MeasureSpec.EXACTLY
                    || heightMode == MeasureSpec.EXACTLY)
            && !(widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)
        ) {
            if (widthMode == MeasureSpec.EXACTLY) {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                // Example: a width of 300 with a 100×50 background gives a height of 150.
                val height = (width * 1.0f / drawable.minimumWidth
                        * drawable.minimumHeight).toInt()
                setMeasuredDimension(width, height)
                Log.e("des", "$width , $height")
            } else if (heightMode == MeasureSpec.EXACTLY) {
                val height = MeasureSpec.getSize(heightMeasureSpec)
                // Example: a height of 60 with a 100×50 background gives a width of 120.
                val width = (height * 1.0f / drawable.minimumHeight
                        * drawable.minimumWidth).toInt()
                setMeasuredDimension(width, height)
                Log.e("des", "$width , $height")
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
