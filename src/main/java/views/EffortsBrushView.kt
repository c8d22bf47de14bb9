/*
 * Draws a line chart whose vertical range fits both the data and the normal band. setData stores
 * the array and its min and max, widened to include the band from setBaseLine. onDraw maps the max
 * to the top and the min to the bottom, both inset by mDrawBaseLineOffset. setBaseLine must run
 * before setData for the band to count in the range. Segments and points get the normal color when
 * their values lie in the band, ends included. Nothing is drawn, not even the band lines, while
 * the array is null or empty.
 */
package views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class EffortsBrushView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    var mMaxValue: Float = 0.toFloat()
    var mMInValue: Float = 0.0f
    var r: Float = 0.toFloat()
    /**
     * Copied from mPaint before the dash effect is added, so the data lines and rings are solid.
     */
    lateinit var mContentPaint: Paint
    var mPaint:Paint = Paint()
    var mBaseLineStart: Float = 0.toFloat()
    var mBaseLineEnd: Float = 0.toFloat()
    var mFloatArray: FloatArray? = null
    val mScale: Float
    val mCircleStrokeWidth: Float
    val mLIneStrokeWidth: Float
    val mBaseLineColor: Int
    val mNoNormalColor: Int
    val mNormalColor: Int

    //除了圆的radius外，还需加上画笔的stroke宽度才能完全显示
    var mDrawBaseLineOffset: Float = 0.toFloat()

    init {
        mScale = AutoAdaptiveSizeUtils.getSizeScale(context)

        r= 10*mScale
        mCircleStrokeWidth = 7 * mScale
        mLIneStrokeWidth = 5 * mScale
        mBaseLineColor = Color.argb(0x60, 0xFF, 0x3B, 0x3B)
        mNoNormalColor = Color.argb(0xFF, 0xFF, 0x3B, 0x3B)
        mNormalColor = Color.argb(0xff, 0x5f, 0xc4, 0x8d)
        mPaint.style = Paint.Style.STROKE
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = 4 * mScale
        mDrawBaseLineOffset = r + mPaint.strokeWidth
        mPaint.color = Color.RED
        mContentPaint = Paint(mPaint)
        mContentPaint.strokeWidth = mCircleStrokeWidth
        mPaint.pathEffect = DashPathEffect(floatArrayOf(8 * mScale, 8 * mScale), 0f)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)


    }

    /**
     * 画基准线和折线
     */
    override fun onDraw(canvas: Canvas?) {

        if (mFloatArray == null || mFloatArray!!.size == 0) return
        // Pixels per data unit. For example, a height of 300 with an offset of 14 and a range of 0
        // to 10 gives (300 − 28) / 10 = 27.2.
        val scaleY = (height - mDrawBaseLineOffset * 2) / (mMaxValue - mMInValue)
        val viewWidth = width.toFloat()
        // With one value, the divisor is forced to 1, so the single point sits at the left offset.
        val scaleX = (viewWidth - mDrawBaseLineOffset * 2) / maxOf(mFloatArray!!.size - 1, 1)

        mPaint.color = mBaseLineColor
        // A value v maps to (mMaxValue − v)·scaleY + offset, so larger values appear higher. The
        // band lines span the full width.
        canvas!!.drawLine(
            0f, (mMaxValue - mBaseLineEnd) * scaleY + mDrawBaseLineOffset,
            viewWidth, (mMaxValue - mBaseLineEnd) * scaleY + mDrawBaseLineOffset, mPaint
        )
        canvas.drawLine(
            0f, (mMaxValue - mBaseLineStart) * scaleY + mDrawBaseLineOffset,
            viewWidth, (mMaxValue - mBaseLineStart) * scaleY + mDrawBaseLineOffset, mPaint
        )

        val brushCount = mFloatArray!!.size

        mContentPaint.style = Paint.Style.STROKE
        // −1 marks "no previous point". The curStartX > 0 test works because every x is at least
        // mDrawBaseLineOffset, which is positive when the scale is.
        var curStartX = -1f
        var curStartY = -1f

        // Holds the previous point's value, not a y coordinate.
        var curValueY = -1f


        // Each step draws the segment from the previous point to the current one, then draws the
        // previous point's ring over the segment ends. The final point's ring is drawn when i
        // reaches the last index.
        for (i in 0 until brushCount) {
            val curValueX = mFloatArray!![i]
            val x = mDrawBaseLineOffset + i * scaleX
            val y = (mMaxValue - curValueX) * scaleY + mDrawBaseLineOffset

            if (curStartX > 0) {
                // Inclusive test: both values must lie in [mBaseLineStart, mBaseLineEnd].
                mContentPaint.color = if (curValueX in mBaseLineStart..mBaseLineEnd
                    && curValueY in mBaseLineStart..mBaseLineEnd
                ) {
                    mNormalColor

                } else {
                    mNoNormalColor
                }

                mContentPaint.strokeWidth = mLIneStrokeWidth
                canvas.drawLine(x, y, curStartX, curStartY, mContentPaint)


                mContentPaint.strokeWidth = mCircleStrokeWidth

                mContentPaint.color = if (curValueY in mBaseLineStart..mBaseLineEnd) {
                    mNormalColor

                } else {
                    mNoNormalColor

                }
                // The ring's stroke spans r ± s/2, where s is the stroke width. The white
                // FILL_AND_STROKE disc of radius r − s reaches r − s/2, exactly the ring's inner
                // edge, so the ring stays s wide.
                canvas.drawCircle(curStartX, curStartY, r, mContentPaint)

                mContentPaint.color = Color.WHITE
                mContentPaint.strokeWidth = mCircleStrokeWidth
                mContentPaint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawCircle(curStartX, curStartY, r - mCircleStrokeWidth, mContentPaint)
            }

            if (i == brushCount - 1) {
               mContentPaint.strokeWidth = mCircleStrokeWidth
                mContentPaint.color =
                    if (curValueX in mBaseLineStart..mBaseLineEnd) mNormalColor else mNoNormalColor
                canvas.drawCircle(x, y, r, mContentPaint)

                mContentPaint.color = Color.WHITE
                mContentPaint.strokeWidth = mCircleStrokeWidth
                mContentPaint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawCircle(x, y, r - mCircleStrokeWidth, mContentPaint)
            }

            curStartX = x
            curStartY = y
            curValueY = curValueX
        }

    }

    /**
     * Only stores the band. The range computed by setData is not updated until setData runs again.
     */
    fun setBaseLine(start: Float, end: Float) {
        mBaseLineStart = start
        mBaseLineEnd = end

    }

    /**
     * Keeps a reference to the array rather than a copy. Later edits to it are drawn but do not
     * update min and max. For example, [3, 8, 5] with a band of 4..6 gives min 3 and max 8, while
     * a band of 2..9 widens the range to 2..9.
     */
    fun setData(floatArray: FloatArray) {
        var mDataLength: Int
        mFloatArray = floatArray
        mDataLength = mFloatArray!!.size

        // An empty array leaves the previous min and max in place, but the band widening below
        // still runs.
        if (mDataLength != 0) {
            mMaxValue = mFloatArray!![0]
            mMInValue = mMaxValue
            for (i in mFloatArray!!) {
                if (i > mMaxValue) {
                    mMaxValue = i
                } else if (i < mMInValue) {
                    mMInValue = i
                }
            }
        }


        if (mBaseLineStart < mMInValue) {
            mMInValue = mBaseLineStart
        }

        if (mBaseLineEnd > mMaxValue) {
            mMaxValue = mBaseLineEnd
        }

    }

}
