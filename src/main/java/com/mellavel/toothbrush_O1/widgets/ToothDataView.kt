/*
 * Draws a fixed dental chart made of nine bitmaps (a side view plus upper and lower inner and
 * outer pieces for each half) onto the canvas. The bitmaps are decoded once, when the view is
 * built. Each onDraw picks a single uniform scale so the whole chart fits the view, and then
 * places every piece at offsets derived from the unscaled bitmap sizes.
 */
package com.mellavel.toothbrush_O1.widgets

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.utils.Log

class ToothDataView(context: Context, attributeSet: AttributeSet?) :
    View(context, attributeSet) {
    /**
     * Every bitmap is decoded when the view is constructed, so drawing only reuses them.
     */
    val tooch_side = BitmapFactory.decodeResource(context.resources, R.mipmap.tooch_side)
    val tooch_lb_out_side_1 =
        BitmapFactory.decodeResource(context.resources, R.mipmap.tooch_lb_out_side_1)
    val tooch_lb_in_side_4 =
        BitmapFactory.decodeResource(context.resources, R.mipmap.tooch_lb_in_side_4)
    val tooch_lt_in_side_1 =
        BitmapFactory.decodeResource(context.resources, R.mipmap.tooch_lt_in_side_1)
    val tooch_lt_out_side_2 =
        BitmapFactory.decodeResource(context.resources, R.mipmap.tooch_lt_out_side_2)
    val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
    }
    val tooch_rb_in_side_1 =
        BitmapFactory.decodeResource(context.resources, R.mipmap.tooch_rb_in_side_1)
    val tooch_rb_out_side_1 =
        BitmapFactory.decodeResource(context.resources, R.mipmap.tooch_rb_out_side_1)
    val tooch_rt_in_side_3 =
        BitmapFactory.decodeResource(context.resources, R.mipmap.tooch_rt_in_side_3)
    val tooch_rt_out_side_2 =
        BitmapFactory.decodeResource(context.resources, R.mipmap.tooch_rt_out_side_2)
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        Log.i(
            "des",
            "${(this.width.toFloat() / (tooch_lt_out_side_2.width + tooch_rt_out_side_2.width))} ,, ${this.height.toFloat() / tooch_side.height.toFloat()}"
        )
        // The chart width is the two upper outer pieces side by side, and its height is the side
        // view. Example: a view 600 wide and 900 tall, with pieces 400 and 400 wide and a side
        // view 1000 tall, gives min(0.75, 0.9) = 0.75.
        val minscale = minOf(
            (this.width.toFloat() / (tooch_lt_out_side_2.width + tooch_rt_out_side_2.width)),
            (this.height.toFloat() / (tooch_side.height.toFloat()))
        )
        canvas.scale(minscale, minscale)

        // All offsets below are in unscaled bitmap pixels, because canvas.scale applies to
        // everything drawn afterwards; most are fractions of the side view's size.
        canvas.drawBitmap(tooch_side, tooch_side.width * 0.048f, 0f, mPaint)
        canvas.drawBitmap(
            tooch_lt_out_side_2,
            0f, tooch_side.height * 0.09f,
            mPaint
        )
        canvas.drawBitmap(
            tooch_lt_in_side_1,
            tooch_side.width * 0.225f,
            tooch_side.height * 0.17f,
            mPaint
        )
        // Each right-hand piece starts where its left partner ends, so the two halves touch in the
        // middle.
        canvas.drawBitmap(
            tooch_rt_out_side_2,
            tooch_lt_out_side_2.width.toFloat(),
            tooch_side.height * 0.09f, mPaint
        )
        canvas.drawBitmap(
            tooch_rt_in_side_3,
            tooch_lt_in_side_1.width + tooch_side.width * 0.225f,
            tooch_side.height * 0.17f,
            mPaint
        )

        // The lower row starts below the upper row's offset plus its height, with a gap of 8% of
        // the side view's width.
        canvas.drawBitmap(
            tooch_lb_out_side_1, 0f,
            tooch_side.height * 0.09f + tooch_lt_out_side_2.height + tooch_side.width * 0.08f,
            mPaint
        )
        canvas.drawBitmap(
            tooch_lb_in_side_4,
            tooch_side.width * 0.225f,
            tooch_side.height * 0.09f + tooch_lt_out_side_2.height + tooch_side.width * 0.08f,
            mPaint
        )
        canvas.drawBitmap(
            tooch_rb_out_side_1,
            tooch_lb_out_side_1.width.toFloat(),
            tooch_side.height * 0.09f + tooch_lt_out_side_2.height + tooch_side.width * 0.08f,
            mPaint
        )
        canvas.drawBitmap(
            tooch_rb_in_side_1,
            tooch_lb_in_side_4.width + tooch_side.width * 0.225f,
            tooch_side.height * 0.09f + tooch_lt_out_side_2.height + tooch_side.width * 0.08f,
            mPaint
        )

        // restore undoes the scale, so later drawing on this canvas is not affected.
        canvas.restore()
    }
}
