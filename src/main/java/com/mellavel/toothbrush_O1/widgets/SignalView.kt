package com.mellavel.toothbrush_O1.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Signal strength icon: four bars of rising height, the first `value` of them highlighted. The
 * value is a level 0..4, for example from BLeManager.getRssi4Level.
 */
class SignalView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mRect = RectF()
    private val mOnColor = Color.parseColor("#0078FF")
    private val mOffColor = Color.parseColor("#E5E5E5")
    private var mValue: Int = 0

    /**
     * Sets how many bars are lit; values outside 0..4 are clamped.
     */
    fun setValue(value: Int) {
        mValue = value.coerceIn(0, BAR_COUNT)
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0f || h <= 0f) {
            return
        }
        // Bars and gaps share the width: each gap is half a bar wide.
        val barWidth = w / (BAR_COUNT + (BAR_COUNT - 1) * 0.5f)
        val gap = barWidth * 0.5f
        val corner = barWidth / 4f
        mPaint.style = Paint.Style.FILL
        for (i in 0 until BAR_COUNT) {
            // Bar i is (i + 1) quarters of the full height, standing on the bottom edge.
            val barHeight = h * (i + 1) / BAR_COUNT
            val x = left + i * (barWidth + gap)
            mRect.set(x, top + h - barHeight, x + barWidth, top + h)
            mPaint.color = if (i < mValue) mOnColor else mOffColor
            canvas.drawRoundRect(mRect, corner, corner, mPaint)
        }
    }

    companion object {
        private const val BAR_COUNT = 4
    }
}
