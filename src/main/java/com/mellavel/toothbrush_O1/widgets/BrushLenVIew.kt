/*
 * Draws a bar chart and lets the user pick one bar by touch. setSign supplies the x positions, the
 * x labels, the y grid values and the y labels. setData supplies bar heights keyed by x position,
 * and setNormalSign sets the range drawn in green. onDraw maps keys and values linearly into the
 * area left of the y labels and above the x labels. A touch stores mDownX, and the next onDraw
 * picks the bar nearest to it, draws a dashed crosshair there and reports the bar to
 * mSelectListener.
 */
package com.mellavel.toothbrush_O1.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.toColorInt

import com.mellavel.toothbrush_O1.utils.Log

import kotlin.math.abs

import views.AutoAdaptiveSizeUtils

class BrushLenVIew(context: Context, attrs: AttributeSet?) : View(context, attrs),
    ITable {
    /**
     * Pixel height of the first x label's text bounds, set in setSign and used as the height of
     * every x label and for text offsets.
     */
    var mXLabelHeight = 0f


    /**
     * Pixel width of the y label with the most characters, set in setSign; it reserves the
     * right-hand column for the y labels.
     */
    var mYLabelWidth = 0

    val mPaint = Paint()
    /**
     * A value of -1 for mDownX means nothing is selected; onDraw tests mDownX > -1 before
     * selecting a bar.
     */
    var mDownX = -1f
    var mDownY = -1f

    val mDrawColor = "#5FC48D".toColorInt()
    val mLabelColor = "#888888".toColorInt()
    val mLineColor = "#f6f6f6".toColorInt()
    val mSelectLineColor = "#cbcbcb".toColorInt()
    private var mNormalMin = 0F
    private var mNormalMax = 0F


    /**
     * Device size factor that every pixel size in this view is multiplied by.
     */
    val mScale = AutoAdaptiveSizeUtils.getSizeScale(context)

    val mCircleR = 10 * mScale

    /**
     * Values below min or above max get the red gradient in onDraw. Both bounds start at 0, so
     * until this is called any non-zero value is drawn red.
     */
    fun setNormalSign(min: Float, max: Float) {
        mNormalMin = min
        mNormalMax = max
    }


    fun setOnShowDataLabel(showLabel: OnShowDataLabel) {
        mOnShowDataLabel = showLabel
    }

    private var mSelectListener: OnSelectListener? = null

    /**
     * The listener is called from onDraw on every redraw while a bar is selected, not once per
     * touch.
     */
    override fun setOnSelectListener(selectListener: OnSelectListener) {
        mSelectListener = selectListener
    }

    var mCLickabel = true


    /**
     * When clicks are disabled the event is consumed and ignored. Otherwise only ACTION_DOWN
     * stores a position, and the event still goes to View's own handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!mCLickabel)
            return true
        if (event.action == MotionEvent.ACTION_DOWN) {
            mDownX = event.x
            mDownY = event.y
            postInvalidate()
        }

        return super.onTouchEvent(event)
    }


    fun setClickabel(c: Boolean) {
        mCLickabel = c
    }


    /**
     * Setting -1 makes onDraw fall through to the unset click values, so no crosshair is drawn and
     * the listener is not called.
     */
    fun clearSelect() {
        mDownY = -1f
        mDownX = -1f
        postInvalidate()
    }

    /**
     * onDraw reads the padding on every draw, so a change must trigger a redraw.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        postInvalidate()
    }

    /**
     * The first and last entries of listXData and listYData are taken as the axis minimum and
     * maximum, so both lists should be ascending. listXLabel must not be empty, and listXData
     * needs at least one entry per x label.
     */
    fun setSign(
        listXData: ArrayList<Int>,
        listXLabel: ArrayList<String>,
        listYData: ArrayList<Float>,
        listYLabel: ArrayList<String>
    ) {

        mListXData.clear()
        mListXData.addAll(listXData)
        val bounds = Rect()
        // Only the first label is measured, and its height stands for all x labels.
        mPaint.getTextBounds(listXLabel[0], 0, listXLabel[0].length, bounds)
        mXLabelHeight = bounds.height().toFloat()
        mListXLabel.clear()
        mListXLabel.addAll(listXLabel)




        mListYData.clear()
        mListYData.addAll(listYData)
        mListYLabel.clear()
        mListYLabel.addAll(listYLabel)


        // 取最长的纵向标签来计算标签宽度
        var max = ""
        // The longest label is chosen by character count, not by measured width. An empty list
        // leaves max as "", so the width becomes 0.
        var max2 = 0
        for (label in mListYLabel) {
            if (label.length > max2) {
                max = label
                max2 = label.length
            }

        }
        mPaint.getTextBounds(max, 0, max.length, bounds)

        mYLabelWidth = bounds.width()
        Log.i("des", "mYLabelWidth$mYLabelWidth")


        postInvalidate()

    }

    /**
     * The returned text is drawn above the bar for that key. A null listener means bars get no
     * value label.
     */
    interface OnShowDataLabel {
        fun show(xData: Int, yData: Double): String
    }

    var mOnShowDataLabel: OnShowDataLabel? = null

    val mListXData: ArrayList<Int> = ArrayList<Int>()
    val mListXLabel: ArrayList<String> = ArrayList()
    val mListYData: ArrayList<Float> = ArrayList<Float>()
    val mListYLabel: ArrayList<String> = ArrayList()
    /**
     * Keys are x positions and values are bar heights. The insertion order is the order onDraw
     * walks, and the nearest-bar search compares neighbours, so keys should be added in ascending
     * x order.
     */
    val mData = LinkedHashMap<Int, Double>()


    fun setData(data: LinkedHashMap<Int, Double>) {
        mData.clear()
        mData.putAll(data)


        postInvalidate()
    }

    /**
     * Default bar width; mBarWidth is reset to it on each draw and may shrink.
     */
    val mSIGINBARWIDTH = 30 * mScale
    var mBarWidth = mSIGINBARWIDTH
    val mLineWith = 3 * mScale

    val mXLabelLineMargin = 30 * mScale
    val mYLabelLineMargin = 20 * mScale

    init {
        mPaint.isAntiAlias = true
        mPaint.textSize = 37 * AutoAdaptiveSizeUtils.getSizeScale(context)
        mPaint.color = mLineColor
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.strokeCap = Paint.Cap.ROUND
        // Software layer rendering is requested for this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    protected override fun onDraw(canvas: Canvas) {
        // Without x data nothing is drawn; past this point both mListXData and mListYData must be
        // non-empty.
        if (mListXData.isEmpty()) {
            super.onDraw(canvas)
            return;
        }
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val paddingRight = paddingRight
        val paddingBottom = paddingBottom
        mPaint.setStrokeWidth(mLineWith)
        mPaint.color = mLineColor

        val xMinData = mListXData.get(0)
        val xMaxData = mListXData.get(mListXData.size - 1)
        val yMinData = mListYData.get(0)
        val yMaxData = mListYData.get(mListYData.size - 1)
        val viewWidth = getWidth()
        val mXMeasuredHeight = getHeight()
        val mValueX = viewWidth - mYLabelWidth - mYLabelLineMargin
        // mValueY is the baseline y; the x labels sit below it.
        val mValueY = mXMeasuredHeight - paddingBottom - mXLabelHeight - mXLabelLineMargin
        // 横向坐标线
        canvas.drawLine(0f, mValueY, mValueX, mValueY, mPaint)
        val xAllWidth = viewWidth - paddingLeft - paddingRight - mYLabelWidth - mYLabelLineMargin
        val xLen = (xMaxData - xMinData)
        // Width of each label slot. A bar narrower than the default takes 89% of the slot. For
        // example, 600 px over 30 labels gives 20, so the bar is 17.8 at scale 1.
        var xUnitWidth = xAllWidth / mListXLabel.size
        mBarWidth = mSIGINBARWIDTH
        if (xUnitWidth < mBarWidth) {
            mBarWidth = (xUnitWidth);
            mBarWidth = mBarWidth * 0.89f
        }
        // labelView
        var y = mValueY + mXLabelLineMargin + mXLabelHeight
        mPaint.setTextAlign(Paint.Align.CENTER)
        var x: Float
        var i = 0
        for (label in mListXLabel) {
            // Linear map from data to pixels. For example, with xMin 0, xMax 10, xAllWidth 500 and
            // paddingLeft 20, a value of 5 lands at 270.
            x = ((mListXData.get(i++) - xMinData).toFloat() / xLen) * xAllWidth + paddingLeft
            mPaint.color = mLabelColor
            if (label.length > 0)
                canvas.drawText(label, x, y, mPaint)
        }
        // 竖直向线
        val yLen = (yMaxData - yMinData)
        // This is the full plot height from the top padding to the baseline, not a per-unit
        // height. With yMin 0, yMax 100, mValueY 400 and paddingTop 0, a value of 50 maps to 200.
        val yUnitHeight = (mValueY - paddingTop )
        val xLableRight: Float
        xLableRight = viewWidth - mYLabelWidth - mPaint.strokeWidth
        mPaint.setTextAlign(Paint.Align.LEFT)
        i = 0
        for (label in mListYLabel) {
            x = xLableRight
            var angleY = (mValueY - (((mListYData.get(i) - yMinData) / yLen) * yUnitHeight))
            // 最底上不划线
            mPaint.color = mLineColor
            // The first y value maps exactly onto the baseline, which is already drawn.
            if (i != 0)
                canvas.drawLine(0f, angleY, x - mYLabelLineMargin, angleY, mPaint)
            mPaint.color = mLabelColor
            // Shifting by a quarter of the label height lowers the text onto its grid line.
            canvas.drawText(label, x, angleY + mXLabelHeight / 4, mPaint)
            i++
        }

        mPaint.color = mDrawColor

        var stopData = 0.0
        var firstX = -10f
        var clickData = -1.0
        var lastStopData = -1.0
        var clickIndex = -1
        var lastStopIndex = -1
        var stopX = -10f
        var stopY = -10f
        var firstY = -10f
        var clickX = -1f
        var clickY = -1f
        var lastStopX = -1f
        var lastStopY = -1f
        var stopIndex = 0
        var firstIndex = 0
        var firstData = 0.0

        for (entry in mData) {
            stopIndex = entry.key
            val data = entry.value
            stopX = (stopIndex - xMinData).toFloat() / xLen * xAllWidth + paddingLeft
            val barTopY = (mValueY - (((data - yMinData) / yLen) * yUnitHeight)).toFloat()
            // 记录第一个数据柱
            if (firstX < 0) {
                firstX = stopX
                firstData = data
                firstY = barTopY
                firstIndex = stopIndex
            }

            // Each bar's gradient runs from the baseline to its own top, so a short bar still
            // shows the full colour range.
            if (data < mNormalMin || data > mNormalMax)
                mPaint.setShader(
                    LinearGradient(
                        stopX,
                        mValueY,
                        stopX,
                        barTopY,
                        "#FBDCD7".toColorInt(),
                        "#FD765F".toColorInt(),
                        Shader.TileMode.MIRROR
                    )
                )
            else
                mPaint.setShader(
                    LinearGradient(
                        stopX,
                        mValueY,
                        stopX,
                        barTopY,
                        "#DFF5E9".toColorInt(),
                        "#5FC48D".toColorInt(),
                        Shader.TileMode.MIRROR
                    )
                )
            // 画数据柱
            mPaint.setStrokeWidth(mBarWidth)
            canvas.save()
            // The round cap reaches half a stroke width past each end. The line stops half a width
            // below the top so the rounded cap ends at barTopY, and the clip cuts off the cap
            // below the baseline.
            canvas.clipRect(stopX - mBarWidth / 2, barTopY, stopX + mBarWidth / 2, mValueY)
            canvas.drawLine(stopX, mValueY, stopX, barTopY + mBarWidth / 2, mPaint)
            canvas.restore()
            mPaint.setStrokeWidth(mLineWith)
            // 重置Shader 避免其影响Label的文字颜色
            mPaint.setShader(null)
            // The label baseline sits one label height plus a small gap above the bar top.
            val labelString = mOnShowDataLabel?.show(stopIndex, data)
            if (labelString != null) {
                mPaint.color = mLabelColor
                canvas.drawText(labelString, stopX, barTopY - mXLabelHeight - 9 * mScale, mPaint)
            }
            mPaint.color = mDrawColor
            //上一个点
            if (lastStopX > -1) {
                //点击点的范围在中间时，从点击点左右各取一个实际值最近的点，将取得的值显示在点击线上
                if (mDownX in lastStopX.coerceAtMost(stopX)..lastStopX.coerceAtLeast(stopX)) {
                    // The touch picks the nearer of the two neighbours, and a tie goes to the
                    // current bar. For example, with the previous bar at 100, the current at 140
                    // and a touch at 115, the previous bar wins because 15 < 25.
                    if (abs(mDownX - lastStopX) < abs(mDownX - stopX)) {
                        clickX = lastStopX
                        clickIndex = lastStopIndex
                        clickData = lastStopData
                        clickY = lastStopY
                    } else {
                        clickData = data
                        clickX = stopX
                        clickY = barTopY
                        clickIndex = stopIndex
                    }
                }
            }
            lastStopData = data
            lastStopX = stopX
            lastStopY = barTopY
            lastStopIndex = stopIndex
            // After the loop the stop values hold the last bar, which is kept when the touch is
            // right of it.
            stopData = data
            stopY = barTopY
        }

        // 点击点在最后一个数据柱之后时选中最后一个数据柱
        if (!(mDownX > -1 && mDownX >= stopX)) {
            if (mDownX > -1 && mDownX <= firstX) {
                // 点击点在第一个数据柱之前时选中第一个数据柱
                stopX = firstX
                stopY = firstY
                stopIndex = firstIndex
                stopData = firstData
            } else {
                stopIndex = clickIndex
                stopData = clickData
                stopX = clickX
                stopY = clickY
            }
        }
        if (stopX > -1) {

            // 画点击点所在的横向和垂直虚线
            mPaint.pathEffect = DashPathEffect(floatArrayOf(8 * mScale, 8 * mScale), 0f)
            mPaint.setColor(mSelectLineColor) //设置虚线颜色
            canvas.drawLine(0f, stopY, mValueX, stopY, mPaint)

            canvas.drawLine(stopX, 0f, stopX, mValueY, mPaint)


            mSelectListener?.select(stopX, stopY, stopIndex, stopData.toFloat())
        }
        // The dash effect is cleared so the next draw's axis and grid lines are solid.
        mPaint.pathEffect = null
    }

}
