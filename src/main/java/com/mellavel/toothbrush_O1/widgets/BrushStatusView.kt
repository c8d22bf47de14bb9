/*
 * Draws a 32-tooth chart from fixed design coordinates and scales it to the view's exact width or
 * height. At construction, five bitmap lists are decoded from drawables found by generated names,
 * and targetBits is pointed at one of them. drawAndMeasure both paints the chart and records its
 * unscaled size. onMeasure calls it with a null canvas to get mWidth/mHeight and derives mScale
 * from them, and onDraw then paints with that mScale. Until an exact dimension has been measured,
 * mScale stays 1.
 */
package com.mellavel.toothbrush_O1.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.mellavel.toothbrush_O1.R
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeUtils

class BrushStatusView(context: Context?, attrs: AttributeSet?) :
    AutoAdaptiveSizeImageView(context, attrs) {
    /**
     * Tooth bitmap sets filled in init. Only mMgTeech is assigned to targetBits here.
     */
    val mDecayTeeth = ArrayList<Bitmap>()
    val mGengTeeth = ArrayList<Bitmap>()
    val mGumTeeth = ArrayList<Bitmap>()
    val mMgTeech = ArrayList<Bitmap>()
    var mGTeech: ArrayList<Bitmap> = ArrayList()

    val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The four label strings are read once, at construction.
     */
    val mLeftText: String =
        this.resources.getString(R.string.tab_dev_more_mingan_left)
    val mRightText: String =
        this.resources.getString(R.string.tab_dev_more_mingan_right)
    val mUpText: String =
        this.resources.getString(R.string.tab_dev_more_mingan_up_side)
    val mDownText: String =
        this.resources.getString(R.string.tab_dev_more_mingan_down_side)
    /**
     * The label text size is 48 multiplied by this factor.
     */
    val mTextScale: Float = AutoAdaptiveSizeUtils.getSizeScale(context)
    /**
     * mWidth and mHeight are written by every drawAndMeasure call, with or without a canvas, and
     * are in design pixels before scaling.
     */
    var mWidth = 0
    var mHeight = 0
    /**
     * Ratio of the view's exact dimension to the design size, set in onMeasure.
     */
    var mScale = 1f
    /**
     * The list drawn by drawAndMeasure. It reads indices 0 to 31, so it must hold at least 32
     * bitmaps.
     */
    var targetBits: ArrayList<Bitmap>?

    init {
        mPaint.isFilterBitmap = true
        mPaint.color = Color.parseColor("#444444")
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.textSize = 48 * mTextScale
        // The range 246 until 278 gives 32 names, group_246 to group_277, stored at indices 0 to
        // 31.
        for (i in 246 until 278) {
            val resID = this.resources.getIdentifier(
                "group_$i", "drawable",
                context!!.packageName
            )
            mDecayTeeth.add(
                BitmapFactory.decodeResource(
                    this.resources,
                    resID
                )
            )
        }
        // The range 278 until 311 gives 33 names, group_278 to group_310.
        for (i in 278 until 311) {
            val resID = this.resources.getIdentifier(
                "group_$i", "drawable",
                context!!.packageName
            )
            mGengTeeth.add(
                BitmapFactory.decodeResource(
                    this.resources,
                    resID
                )
            )
        }
        // The range 10 until 42 gives 32 bitmaps, so index 0 holds suffix 10 and index 31 holds
        // suffix 41. The next two loops follow the same mapping.
        for (i in 10 until 42) {
            val resID = this.resources.getIdentifier(
                "g_teech_$i", "drawable",
                context!!.packageName
            )
            mGTeech.add(
                BitmapFactory.decodeResource(
                    this.resources,
                    resID
                )
            )
        }
        for (i in 10 until 42) {
            val resID = this.resources.getIdentifier(
                "red_bound_teech_$i", "drawable",
                context!!.packageName
            )
            mGumTeeth.add(
                BitmapFactory.decodeResource(
                    this.resources,
                    resID
                )
            )
        }


        for (i in 10 until 42) {
            val resID = this.resources.getIdentifier(
                "blue_beech_$i", "drawable",
                context!!.packageName
            )
            mMgTeech.add(
                BitmapFactory.decodeResource(
                    this.resources,
                    resID
                )
            )
        }
        // The chart is drawn with mMgTeech until targetBits is reassigned.
        targetBits = mMgTeech
    }

    /**
     * Uses the mScale from the last onMeasure. With no exact dimension it is 1, and the chart is
     * drawn at design size.
     */
    protected override fun onDraw(canvas: Canvas) {
        drawAndMeasure(canvas, mScale)
    }

    // Draws the teeth chart (when canvas is non-null) and records its unscaled size in mWidth/mHeight
    private fun drawAndMeasure(canvas: Canvas?, scale: Float) {
        // With a null canvas every ?. call is skipped, and only the mWidth and mHeight assignments
        // take effect. save pairs with restore at the end, so the scale does not leak into later
        // drawing.
        canvas?.save()
        // Every position below is in design pixels. Subtracting 379 from x and 318 from y moves
        // the chart so that its leftmost tooth (index 31, x 379) lands at x 0 and most teeth start
        // below y 0.
        canvas?.scale(scale, scale)

        // 右一
        canvas?.drawBitmap(
            targetBits!![7],
            731 - 379f,
            0f,
            mPaint
        )

        // 右二

        canvas?.drawBitmap(
            targetBits!![8],
            856 - 379f,
            0f,
            mPaint
        )
        // 右三
        canvas?.drawBitmap(
            targetBits!![6],
            638 - 379f,
            35f,
            mPaint
        )
        // 右四
        canvas?.drawBitmap(
            targetBits!![5],
            559 - 379f,
            (410 - 318f),
            mPaint
        )
        // 右五
        canvas?.drawBitmap(
            targetBits!![4],
            496 - 379f,
            (498 - 318f),
            mPaint
        )
        // 右六
        canvas?.drawBitmap(
            targetBits!![3],
            457 - 379f,
            (599 - 318f),
            mPaint
        )
        // 右七
        canvas?.drawBitmap(
            targetBits!![2],
            415 - 379f,
            (705 - 318f),
            mPaint
        )
        // 右八
        canvas?.drawBitmap(
            targetBits!![1],
            385 - 379f,
            (840 - 318f),
            mPaint
        )
        // 右九
        canvas?.drawBitmap(
            targetBits!![0],
            381 - 379f,
            (970 - 318f),
            mPaint
        )

        // left text
        canvas?.drawText(
            mLeftText, 440 - 379f,
            (1166 - 318f), mPaint
        )
        // These two labels are placed from the view's laid-out width and height, divided by the
        // scale to match the scaled canvas.
        canvas?.drawText(mUpText, 40 + width / scale / 2f, 320 - 60f, mPaint)
        // width and height are the laid-out view size, so both labels move with the view. For
        // example, height 1200 and scale 0.5 put the down label at 2400 - 80 = 2320 design pixels,
        // which is 1160 on screen.
        canvas?.drawText(mDownText, 40 + width / scale / 2f, height / scale - 120f + 40, mPaint)

        // 左一
        canvas?.drawBitmap(
            targetBits!![9],
            973 - 379f,
            (352 - 318f),
            mPaint
        )

        // 左二
        canvas?.drawBitmap(
            targetBits!![10],
            1059 - 379f,
            (409 - 318f),
            mPaint
        )

        // 左三
        canvas?.drawBitmap(
            targetBits!![11],
            1098 - 379f,
            (498 - 318f),
            mPaint
        )

        // 左四
        canvas?.drawBitmap(
            targetBits!![12],
            1132 - 379f,
            (596 - 318f),
            mPaint
        )

        // 左五
        canvas?.drawBitmap(
            targetBits!![13],
            1158 - 379f,
            (700 - 318f),
            mPaint
        )

        // 左六
        canvas?.drawBitmap(
            targetBits!![14],
            1182 - 379f,
            (836 - 318f),
            mPaint
        )

        // 左七
        canvas?.drawBitmap(
            targetBits!![15],
            1191 - 379f,
            (964 - 318f), mPaint
        )
        // Width is taken as the right edge of index 15, drawn at x 1191 - 379 = 812. For example,
        // a bitmap 90 wide gives mWidth 902.
        mWidth = (1191f + targetBits!![15].width - 379).toInt()
        // right text
        canvas?.drawText(
            mRightText, 1260 - 379f,
            (1166 - 318f), mPaint
        )

        // 左八
        canvas?.drawBitmap(
            targetBits!![16],
            1194 - 379f,
            (1209 - 318f),
            mPaint
        )

        // 左九
        canvas?.drawBitmap(
            targetBits!![17],
            1172 - 379f,
            (1332 - 318f),
            mPaint
        )

        // 左十
        canvas?.drawBitmap(
            targetBits!![18],
            1145 - 379f,
            (1466 - 318f),
            mPaint
        )

        // 左十一
        canvas?.drawBitmap(
            targetBits!![19],
            1112 - 379f,
            (1584 - 318f),
            mPaint
        )

        // 左十二
        canvas?.drawBitmap(
            targetBits!![20],
            1074 - 379f,
            (1706 - 318f),
            mPaint
        )

        // 左十三
        canvas?.drawBitmap(
            targetBits!![21],
            1010 - 379f,
            (1789 - 318f),
            mPaint
        )

        // 左十四
        canvas?.drawBitmap(
            targetBits!![22],
            940 - 379f,
            (1842 - 318f),
            mPaint
        )

        // 左十五
        canvas?.drawBitmap(
            targetBits!![23],
            850 - 379f,
            (1875 - 318f),
            mPaint
        )
        // Height is taken as the bottom of index 23, drawn at y 1875 - 318 = 1557. For example, a
        // bitmap 100 high gives mHeight 1657.
        mHeight = (1875f + targetBits!![23].height - 318).toInt()
        // 左十六
        canvas?.drawBitmap(
            targetBits!![24],
            758 - 379f,
            (1875 - 318f),
            mPaint
        )

        // 左十七
        canvas?.drawBitmap(
            targetBits!![25],
            685 - 379f,
            (1830 - 318f),
            mPaint
        )

        // 左十八
        canvas?.drawBitmap(
            targetBits!![26],
            601 - 379f,
            (1780 - 318f),
            mPaint
        )

        // 左十九
        canvas?.drawBitmap(
            targetBits!![27],
            532 - 379f,
            (1688 - 318f),
            mPaint
        )

        // 左二十
        canvas?.drawBitmap(
            targetBits!![28],
            473 - 379f,
            (1566 - 318f),
            mPaint
        )

        // 左二十一
        canvas?.drawBitmap(
            targetBits!![29],
            416 - 379f,
            (1466 - 318f),
            mPaint
        )

        // 左二十二
        canvas?.drawBitmap(
            targetBits!![30],
            397 - 379f,
            (1332 - 318f),
            mPaint
        )

        // 左二十三
        canvas?.drawBitmap(
            targetBits!![31],
            379 - 379f,
            (1209 - 318f), mPaint
        )
        // Undoes the scale applied after save.
        canvas?.restore()
    }


    /**
     * Fits the chart to whichever dimension the parent fixes, keeping the chart's aspect ratio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Sets a measured size first. When neither mode is EXACTLY, that size is the one kept and
        // mScale is left unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // When both dimensions are exact, the width wins and the exact height is ignored.
        if (widthMode == MeasureSpec.EXACTLY) {
            // This pass needs no canvas and only refreshes mWidth and mHeight from the current
            // targetBits.
            drawAndMeasure(null, 1f)
            val targetWidth = MeasureSpec.getSize(widthMeasureSpec)
            // For example, targetWidth 451 and mWidth 902 give mScale 0.5.
            mScale = targetWidth.toFloat() / mWidth
            // The +1 on each side covers the fraction dropped by toInt. Continuing the example,
            // 0.5 × 1657 = 828.5 becomes 828, so the height is 829.
            setMeasuredDimension(targetWidth + 1, (mScale * mHeight).toInt() + 1)
        } else if (heightMode == MeasureSpec.EXACTLY) {
            drawAndMeasure(null, 1f)
            val targetHeight = MeasureSpec.getSize(heightMeasureSpec)
            // This mirrors the width case. For example, targetHeight 828 and mHeight 1657 give a
            // scale of about 0.4997, so the width becomes (int)(0.4997 × 902) + 1 = 451.
            mScale = targetHeight.toFloat() / mHeight
            setMeasuredDimension((mScale * mWidth).toInt() + 1, targetHeight + 1)
        }
    }
}
