/*
 * Draws a battery gauge: a rounded rectangle filled from the left in proportion to a 0–100
 * progress value, then outlined in black. setProgress stores the value and calls postInvalidate,
 * so it can be called from off the UI thread.
 */
package com.mellavel.toothbrush_O1.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import views.AutoAdaptiveSizeUtils

/**
 * 电池view 动态显示电量
 */
class BattyVIew(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private var mProgress: Int = 0
    private val mScale: Float = AutoAdaptiveSizeUtils.getSizeScale(context)
    override fun onDraw(canvas: Canvas?) {
        val width = width
        val height = height
        val strokeWidth = 3f * mScale
        // The rectangle is inset by half the stroke width so the whole outline stays inside the
        // view bounds.
        val space = strokeWidth / 2
        val corner = 6f * mScale
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textAlign = Paint.Align.CENTER
        paint.strokeWidth = strokeWidth
        paint.textSize = 36f * mScale
        // Levels of 20 and below draw red, and 21 and above draw green.
        val color = if (mProgress < 21) "#ff3d3d" else "#71f187"
        paint.color = Color.parseColor(color)
        paint.style = Paint.Style.FILL
        val rectF = RectF(space, space, width - space, height - space)
        canvas?.save()
        // Clipping to the progress fraction keeps the fill's rounded shape. Example: progress 50
        // on a 200-pixel-wide view clips at x=100.
        canvas?.clipRect(0, 0, (width * (mProgress.toFloat() / 100)).toInt(), height)
        canvas!!.drawRoundRect(rectF, corner, corner, paint)
        canvas.restore()
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLACK
        canvas.drawRoundRect(rectF, corner, corner, paint)
    }

    fun setProgress(progress: Int) {
        this.mProgress = progress
        postInvalidate()
    }
}
