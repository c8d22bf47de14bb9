/*
 * Draws 28 tooth images at fixed layout positions, each shown in the color set of the selected
 * mode or in gray, plus four text labels, and lets taps toggle a tooth. The constructor loads
 * every bitmap set and the position table, and setMode picks which colored set is used and can
 * swap in a new state array. onMeasure runs drawAndMeasure with no canvas to get the unscaled
 * content size, then derives mScale so the content fits the exact dimension. onDraw and
 * onTouchEvent both use that mScale, so the drawn layout and the hit test stay in the same
 * coordinates.
 */
package com.mellavel.toothbrush_O1.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.utils.Log
import views.AutoAdaptiveSizeImageView
import views.AutoAdaptiveSizeUtils

class BrushStatusView1 : AutoAdaptiveSizeImageView {
    var mDownX = 0f
    var mDownY = 0f
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Colored sets are indexed by the first value of each mOrderList entry, which goes up to 30,
     * so every set needs at least 31 bitmaps; the constructor loads 32 or 33 per set.
     */
    private val mDecayTeeth = ArrayList<Bitmap>()
    private val mGengTeeth = ArrayList<Bitmap>()
    private val mGumTeeth = ArrayList<Bitmap>()
    private val mMgTeech = ArrayList<Bitmap>()
    /**
     * Gray set is drawn for any tooth whose state is not true, and its bitmap sizes also define
     * the hit areas and the content height.
     */
    private var mGTeech = ArrayList<Bitmap>()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mLeftText: String
    private val mRightText: String
    private val mUpText: String
    private val mDownText: String
    private val mTextScale: Float
    /**
     * Each entry is bitmap index, x, y in unscaled layout units; mValues and the click callback
     * use the list position, not the bitmap index.
     */
    private val mOrderList = ArrayList<Array<Float>>()
    private lateinit var targetBits: ArrayList<Bitmap>
    /**
     * One flag per mOrderList entry, 28 in all; true draws the tooth from targetBits, and false or
     * null draws it gray.
     */
    private var mValues =
        arrayOf<Boolean?>(
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
        )

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mLeftText = resources.getString(R.string.tab_dev_more_mingan_left)
        mRightText = resources.getString(R.string.tab_dev_more_mingan_right)
        mUpText = resources.getString(R.string.tab_dev_more_mingan_up_side)
        mDownText = resources.getString(R.string.tab_dev_more_mingan_down_side)
        mTextScale = AutoAdaptiveSizeUtils.getSizeScale(context)
        // Coordinates are shifted to an origin of 379, 318, and entries from 17 on are moved up a
        // further 200; for example, entry 1 lands at x 6, y 522.
        mOrderList.add(arrayOf(1f, (385 - 379).toFloat(), (840 - 318).toFloat()))
        mOrderList.add(arrayOf(2f, (415 - 379).toFloat(), (705 - 318).toFloat()))
        mOrderList.add(arrayOf(3f, (457 - 379).toFloat(), (599 - 318).toFloat()))
        mOrderList.add(arrayOf(4f, (496 - 379).toFloat(), (498 - 318).toFloat()))
        mOrderList.add(arrayOf(5f, (559 - 379).toFloat(), (410 - 318).toFloat()))
        mOrderList.add(arrayOf(6f, (638 - 379).toFloat(), (35).toFloat()))
        mOrderList.add(arrayOf(7f, (731 - 379).toFloat(), (0).toFloat()))
        mOrderList.add(arrayOf(8f, (856 - 379).toFloat(), (0).toFloat()))
        mOrderList.add(arrayOf(9f, (973 - 379).toFloat(), (352 - 318).toFloat()))
        mOrderList.add(arrayOf(10f, (1059 - 379).toFloat(), (409 - 318).toFloat()))
        mOrderList.add(arrayOf(11f, (1098 - 379).toFloat(), (498 - 318).toFloat()))
        mOrderList.add(arrayOf(12f, (1132 - 379).toFloat(), (596 - 318).toFloat()))
        mOrderList.add(arrayOf(13f, (1158 - 379).toFloat(), (700 - 318).toFloat()))
        mOrderList.add(arrayOf(14f, (1182 - 379).toFloat(), (836 - 318).toFloat()))
        mOrderList.add(arrayOf(17f, (1172 - 379).toFloat(), (1332 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(18f, (1145 - 379).toFloat(), (1466 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(19f, (1112 - 379).toFloat(), (1584 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(20f, (1074 - 379).toFloat(), (1706 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(21f, (1010 - 379).toFloat(), (1789 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(22f, (940 - 379).toFloat(), (1842 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(23f, (850 - 379).toFloat(), (1875 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(24f, (758 - 379).toFloat(), (1875 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(25f, (685 - 379).toFloat(), (1830 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(26f, (601 - 379).toFloat(), (1780 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(27f, (532 - 379).toFloat(), (1688 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(28f, (473 - 379).toFloat(), (1566 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(29f, (416 - 379).toFloat(), (1466 - 318 - 200).toFloat()))
        mOrderList.add(arrayOf(30f, (397 - 379).toFloat(), (1332 - 318 - 200).toFloat()))
        mPaint.setFilterBitmap(true)
        mPaint.setColor(Color.parseColor("#444444"))
        mPaint.setTextAlign(Paint.Align.CENTER)
        // Text size follows the device scale factor, and CENTER alignment makes each drawText x
        // the horizontal center of its label.
        mPaint.setTextSize(48 * mTextScale)
        //蛀牙
        for (i in 246..277) {
            mDecayTeeth.add(
                BitmapFactory.decodeResource(
                    resources, resources.getIdentifier(
                        "group_$i", "drawable", context
                            .packageName
                    )
                )
            )
        }
        //牙缝
        for (i in 278..310) {
            mGengTeeth.add(
                BitmapFactory.decodeResource(
                    resources, resources.getIdentifier(
                        "group_$i", "drawable", context
                            .packageName
                    )
                )
            )
        }
        //灰牙
        for (i in 10..41) {
            mGTeech.add(
                BitmapFactory.decodeResource(
                    resources, resources.getIdentifier(
                        "g_teech_$i",
                        "drawable", context.packageName
                    )
                )
            )
        }
        //红牙
        for (i in 10..41) {
            mGumTeeth.add(
                BitmapFactory.decodeResource(
                    resources, resources.getIdentifier(
                        "red_bound_teech_$i",
                        "drawable", context.packageName
                    )
                )
            )
        }
        //蓝牙
        for (i in 10..41) {
            mMgTeech.add(
                BitmapFactory.decodeResource(
                    resources, resources.getIdentifier(
                        "blue_beech_$i", "drawable", context.packageName
                    )
                )
            )
        }
        // Decay set stays the default until setMode picks another.
        targetBits = mDecayTeeth
    }

    override fun onDraw(canvas: Canvas) {
        drawAndMeasure(canvas, mScale)
    }

    /**
     * @param mode    0 =蛀牙  1 = 牙龈  2 =牙渍 3 = 牙缝
     * @param value
     */
    fun setMode(mode: Int, value: Array<Boolean?>?) {
        // Mode values outside 0 to 3 leave the current set unchanged.
        when (mode) {
            0 -> targetBits = mDecayTeeth

            1 -> targetBits = mGumTeeth

            2 -> targetBits = mMgTeech

            3 -> targetBits = mGengTeeth
        }

        // A non-null array replaces the state by reference, so later taps write into the caller's
        // array; it must hold at least 28 entries.
        value?.apply {
            mValues = this
        }
        // postInvalidate allows this to be called from a non-UI thread.
        postInvalidate()
    }

    /**
     * Factor from layout units to view pixels, set in onMeasure; it stays 1 until a measure pass
     * with an exact dimension.
     */
    private var mScale = 1f
    /**
     * With a null canvas every draw call is skipped and only mWidth and mHeight are updated, which
     * is how onMeasure gets the unscaled content size.
     */
    private fun drawAndMeasure(canvas: Canvas?, scale: Float) {
        canvas?.save()
        // Scaling the canvas lets every position below stay in unscaled layout units.
        canvas?.scale(scale, scale)
        mOrderList.forEachIndexed { index, value ->
            val cIndex = value[0].toInt()
            val status = mValues!![index] == true
            // cIndex is the bitmap number from the table, so list position 14 draws bitmap 17.
            val bitmap = if (status) targetBits[cIndex] else mGTeech[cIndex]
            canvas?.drawBitmap(
                bitmap,
                value[1],
                value[2],
                mPaint
            )
        }
        canvas?.drawText(
            mLeftText,
            440f - 379f,
            1169f - 318f - 100,
            mPaint
        )
        // Width is divided by scale because the canvas is scaled, which puts this label at the
        // view's horizontal center; y 220 is in layout units.
        canvas?.drawText(
            mUpText,
            (width / 2f) / scale,
            (220).toFloat(),
            mPaint
        )
        // height - 205 is in view pixels and is then converted to layout units, so this label sits
        // 205 pixels above the bottom edge at any scale.
        canvas?.drawText(
            mDownText,
            (width / 2f) / scale,
            (height - 205) / scale,
            mPaint
        )

        // Content width is the x of the rightmost column plus one colored bitmap width: 812 plus
        // the width of targetBits[15], so it depends on the current mode's bitmaps.
        mWidth = (1191 - 379 + targetBits[15].width).toInt()
        canvas?.drawText(
            mRightText,
            1260f - 379f,
            1166f - 318f - 100,
            mPaint
        )
        // Entry 20 is bitmap 23 at y 1357, so the content height is 1357 plus the height of gray
        // bitmap 23.
        mHeight = (mOrderList[20][2] + mGTeech[mOrderList[20][0].toInt()].height).toInt()

        canvas?.restore()
    }

    /**
     * Returns the first table position whose gray bitmap bounds strictly contain the point,
     * checked in list order, or -1; x and y must be in layout units, and points on an edge miss.
     */
    private fun getIndex(x: Float, y: Float): Int {
        mOrderList.forEachIndexed { index, value ->
            val bitmap = mGTeech[value[0].toInt()]
            val sTx = value[1]
            val edX = value[1] + bitmap.width
            val sTy = value[2]
            val edY = value[2] + bitmap.height
            if (x > sTx && x < edX && y > sTy && y < edY) {
                return index
            }
        }
        return -1
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            mDownX = event.x * mScale
            mDownY = event.y * mScale
            postInvalidate()
            // Dividing by mScale undoes the canvas scale: at mScale 0.5, a touch at 100, 300 is
            // tested at 200, 600.
            val index = getIndex(
                event.x / mScale,
                event.y / mScale
            )
            Log.i("des", "index $index")
            if (index > -1) {
                val status = mValues!![index] == true
                // Toggle is written into mValues directly, so the array passed to setMode changes
                // too.
                mValues!![index] = !status
                postInvalidate()
                // Listener receives the table position (0 to 27) and is called after the state has
                // flipped.
                mOnItemClick?.click(index)
            }
        }
        // Returning true for every event keeps the gesture stream coming to this view, even for
        // touches outside any tooth.
        return true
    }

    private var mOnItemClick: OnItemClick? = null
    fun setOnItemClick(item: OnItemClick) {
        mOnItemClick = item
    }

    /**
     * When neither dimension is exact, the size from super is kept and mScale is not changed.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (widthMode == MeasureSpec.EXACTLY) {
            drawAndMeasure(null, 1f)
            // 宽是精确的
            // 根据宽度和图片的宽高比计算高度
            val widths = MeasureSpec.getSize(widthMeasureSpec)
            // Example: an exact width of 1080 against a content width of 900 gives mScale 1.2, and
            // the height becomes 1.2 times mHeight plus one.
            this.mScale = widths.toFloat() / mWidth
            setMeasuredDimension(widths + 1, (mScale * mHeight).toInt() + 1)
        } else if (heightMode == MeasureSpec.EXACTLY) {
            // 高是精确的
            // 根据高度和宽高比计算宽度
            drawAndMeasure(null, 1f)
            val heights = MeasureSpec.getSize(heightMeasureSpec)
            // Uses mWidth and mHeight from the drawAndMeasure pass above.
            this.mScale = heights.toFloat() / mHeight
            setMeasuredDimension((mWidth * mScale).toInt() + 1, heights + 1)
        }
    }


    /**
     * Callback for taps that toggle a tooth.
     */
    fun interface OnItemClick {
        fun click(item: Int)
    }
}
