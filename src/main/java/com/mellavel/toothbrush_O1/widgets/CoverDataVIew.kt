package com.mellavel.toothbrush_O1.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator

import kotlin.math.abs

import views.AutoAdaptiveSizeUtils

/**
 * Coverage chart: a smooth line through one point per data entry, filled with a gradient down to
 * the x axis, a dot on every point and an optional text label above each point.
 *
 * Axes come from [setSign]: the x signs give the x range (or, in average mode, the slots), the y
 * signs give the y range. Grid lines and y labels are drawn on the right, as in [BrushLineVIew].
 * A tap selects the nearest point; it is marked with dashed lines and reported to
 * [OnSelectListener].
 */
class CoverDataVIew(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Receives the selected point.
     */
    interface OnSelectListener {
        /**
         * @param x     x of the point, in view pixels
         * @param y     y of the point, in view pixels
         * @param xData x value (data key) of the point
         * @param yData y value of the point
         */
        fun select(x: Float, y: Float, xData: Int, yData: Int)
    }

    /**
     * Gives the text drawn above a point; null draws nothing.
     */
    interface OnShowDataLabel {
        fun show(xData: Int, yData: Int): String
    }

    val mDrawColor = Color.parseColor("#5FC48D")
    val mJBColor = Color.parseColor("#885FC48D")
    val mLabelColor = Color.parseColor("#888888")
    val mLineColor = Color.parseColor("#f6f6f6")
    val mSelectLineColor = Color.parseColor("#cbcbcb")

    val mScale = AutoAdaptiveSizeUtils.getSizeScale(context)

    val mPaint = Paint()

    val mCircleR = 10 * mScale
    val mLineWith = 3 * mScale
    val mXLabelLineMargin = 30 * mScale
    val mYLabelLineMargin = 20 * mScale

    var mXLabelHeight = 0f
    var mYLabelWidth = 0

    /** -1 means no touch; onDraw selects only when mDownX > -1. */
    var mDownX = -1f
    var mDownY = -1f

    var mCLickabel = true

    /** When true, every [setData] reveals the line from left to right. */
    var mAutoDrawStart = false

    /** When true, the x signs are spread evenly (one slot each) instead of by value. */
    var mAverageMode = false

    /** Share of the plot width drawn so far by the reveal animation, 0..1. */
    private var mDrawProgress = 1f
    private var mAnimator: ValueAnimator? = null
    private var mRevealPending = false

    private var mSelectListener: OnSelectListener? = null
    var mOnShowDataLabel: OnShowDataLabel? = null

    // Last point reported to mSelectListener; a redraw with the same point is not reported again.
    private var mReported = false
    private var mReportedX = 0f
    private var mReportedY = 0f
    private var mReportedXData = 0
    private var mReportedYData = 0

    val mListXData = ArrayList<Int>()
    val mListXLabel = ArrayList<String>()
    val mListYData = ArrayList<Int>()
    val mListYLabel = ArrayList<String>()

    /** Data by x value, kept in the order given. */
    val mData = LinkedHashMap<Int, Int>()

    init {
        mPaint.isAntiAlias = true
        mPaint.textSize = 37 * mScale
        mPaint.color = mLineColor
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.strokeCap = Paint.Cap.ROUND
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setOnSelectListener(selectListener: OnSelectListener) {
        mSelectListener = selectListener
    }

    fun setOnShowDataLabel(showLabel: OnShowDataLabel) {
        mOnShowDataLabel = showLabel
        postInvalidate()
    }

    /**
     * When false, touches are consumed but never select a point.
     */
    fun setClickabel(c: Boolean) {
        mCLickabel = c
    }

    /**
     * When true, the line is drawn progressively from left to right each time data is set.
     */
    fun setAutoDrawStart(auto: Boolean) {
        mAutoDrawStart = auto
        if (!auto) {
            mAnimator?.cancel()
            mRevealPending = false
            mDrawProgress = 1f
            postInvalidate()
        }
    }

    /**
     * Places the x signs at equal distances in list order, whatever their values, so the x values
     * need not be ascending (e.g. months 11, 12, 1, 2). Data keys that are not among the x signs
     * are then not drawn.
     */
    fun setAverageMode() {
        mAverageMode = true
        postInvalidate()
    }

    /**
     * Removes the selection; the next one is reported even if it is the same point.
     */
    fun clearSelect() {
        mDownX = -1f
        mDownY = -1f
        mReported = false
        postInvalidate()
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        postInvalidate()
    }

    /**
     * Sets the axes. The x range runs from the smallest to the largest x sign (in average mode each
     * x sign is one slot), the y range from the smallest to the largest y sign. Labels are matched
     * to signs by index; an empty label is not drawn.
     */
    fun setSign(
        listXData: List<Int>,
        listXLabel: List<String>,
        listYData: List<Int>,
        listYLabel: List<String>
    ) {
        mListXData.clear()
        mListXData.addAll(listXData)
        mListXLabel.clear()
        mListXLabel.addAll(listXLabel)
        mListYData.clear()
        mListYData.addAll(listYData)
        mListYLabel.clear()
        mListYLabel.addAll(listYLabel)

        // The tallest label sets the label height; the y label with the most characters sets the
        // width reserved on the right, as in the sibling charts.
        val bounds = Rect()
        var labelHeight = 0
        (mListXLabel + mListYLabel).forEach {
            mPaint.getTextBounds(it, 0, it.length, bounds)
            labelHeight = maxOf(labelHeight, bounds.height())
        }
        mXLabelHeight = labelHeight.toFloat()
        val yLongest = mListYLabel.maxByOrNull { it.length } ?: ""
        mPaint.getTextBounds(yLongest, 0, yLongest.length, bounds)
        mYLabelWidth = bounds.width()
        postInvalidate()
    }

    /**
     * Sets the points, x value to y value.
     */
    fun setData(data: Map<Int, Int>) {
        mData.clear()
        mData.putAll(data)
        if (mAutoDrawStart && mData.isNotEmpty()) {
            // Hidden until the reveal runs; it starts once the view is on screen.
            mAnimator?.cancel()
            mDrawProgress = 0f
            mRevealPending = true
            if (isAttachedToWindow) startDrawAnimation()
        }
        postInvalidate()
    }

    private fun startDrawAnimation() {
        mRevealPending = false
        mAnimator?.cancel()
        mAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 800L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                mDrawProgress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mRevealPending) startDrawAnimation()
    }

    override fun onDetachedFromWindow() {
        // A reveal cut short shows the whole line next time.
        mAnimator?.cancel()
        mAnimator = null
        mRevealPending = false
        mDrawProgress = 1f
        super.onDetachedFromWindow()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes the touch without moving the selection.
        if (!mCLickabel) return true
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            mDownX = event.x
            mDownY = event.y
            postInvalidate()
        }
        return super.onTouchEvent(event)
    }

    /** One drawn point: its data and its position in the view. */
    private class Point(val xData: Int, val yData: Int, val x: Float, val y: Float)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mListXData.isEmpty() || mListYData.isEmpty()) return

        val baseY = height - paddingBottom - mXLabelHeight - mXLabelLineMargin
        val lineRight = width - mYLabelWidth - mYLabelLineMargin
        val xAllWidth = width - paddingLeft - paddingRight - mYLabelWidth - mYLabelLineMargin
        val yAllHeight = baseY - paddingTop

        val minX = mListXData.minOrNull()!!
        val maxX = mListXData.maxOrNull()!!
        val minY = mListYData.minOrNull()!!
        val maxY = mListYData.maxOrNull()!!

        // Maps an x value onto the view; null when it has no place on the axis.
        fun xOf(xData: Int): Float? {
            if (mAverageMode) {
                val slot = mListXData.indexOf(xData)
                if (slot < 0) return null
                return if (mListXData.size == 1) paddingLeft + xAllWidth / 2
                else paddingLeft + slot.toFloat() / (mListXData.size - 1) * xAllWidth
            }
            return if (maxX == minX) paddingLeft + xAllWidth / 2
            else paddingLeft + (xData - minX).toFloat() / (maxX - minX) * xAllWidth
        }

        // Screen y grows downward; values outside the y signs are kept inside the plot.
        fun yOf(yData: Int): Float {
            val range = if (maxY == minY) 1 else maxY - minY
            val v = yData.coerceIn(minY, maxOf(minY, maxY))
            return baseY - (v - minY).toFloat() / range * yAllHeight
        }

        // x axis
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mLineWith
        mPaint.color = mLineColor
        canvas.drawLine(0f, baseY, lineRight, baseY, mPaint)

        // x labels
        mPaint.style = Paint.Style.FILL
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.color = mLabelColor
        val labelY = baseY + mXLabelLineMargin + mXLabelHeight
        mListXLabel.forEachIndexed { index, label ->
            if (index >= mListXData.size || label.isEmpty()) return@forEachIndexed
            val x = xOf(mListXData[index]) ?: return@forEachIndexed
            canvas.drawText(label, x, labelY, mPaint)
        }

        // y grid lines and labels; the lowest sign lies on the x axis already drawn.
        val labelX = width - mYLabelWidth - mLineWith
        mPaint.textAlign = Paint.Align.LEFT
        mListYLabel.forEachIndexed { index, label ->
            if (index >= mListYData.size) return@forEachIndexed
            val y = yOf(mListYData[index])
            if (mListYData[index] != minY) {
                mPaint.style = Paint.Style.STROKE
                mPaint.color = mLineColor
                canvas.drawLine(0f, y, labelX - mYLabelLineMargin, y, mPaint)
            }
            mPaint.style = Paint.Style.FILL
            mPaint.color = mLabelColor
            // A quarter of the label height down roughly centres the text on its grid line.
            canvas.drawText(label, labelX, y + mXLabelHeight / 4, mPaint)
        }

        // Points in left-to-right order, whatever order the map was filled in.
        val points = mData.mapNotNull { (xData, yData) ->
            xOf(xData)?.let { Point(xData, yData, it, yOf(yData)) }
        }.sortedBy { it.x }
        if (points.isEmpty()) return

        canvas.save()
        if (mDrawProgress < 1f) {
            val revealRight = paddingLeft - mCircleR + (xAllWidth + 2 * mCircleR) * mDrawProgress
            canvas.clipRect(0f, 0f, revealRight, height.toFloat())
        }
        drawLine(canvas, points, baseY)
        points.forEach { drawDot(canvas, it.x, it.y, mCircleR, mDrawColor) }

        mPaint.style = Paint.Style.FILL
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.color = mLabelColor
        points.forEach {
            val label = mOnShowDataLabel?.show(it.xData, it.yData)
            if (!label.isNullOrEmpty()) {
                canvas.drawText(label, it.x, it.y - mCircleR - 9 * mScale, mPaint)
            }
        }
        canvas.restore()

        drawSelection(canvas, points, baseY, lineRight)
    }

    /**
     * Draws the smooth line through the points and the gradient area under it.
     */
    private fun drawLine(canvas: Canvas, points: List<Point>, baseY: Float) {
        if (points.size < 2) return
        val path = Path()
        path.moveTo(points[0].x, points[0].y)
        for (i in 1 until points.size) {
            val p = points[i - 1]
            val n = points[i]
            // Both control points share the midpoint x, so the curve leaves and enters every point
            // horizontally and never overshoots the values.
            val midX = (p.x + n.x) / 2
            path.cubicTo(midX, p.y, midX, n.y, n.x, n.y)
        }

        mPaint.shader = null
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mLineWith
        mPaint.color = mDrawColor
        canvas.drawPath(path, mPaint)

        path.lineTo(points.last().x, baseY)
        path.lineTo(points[0].x, baseY)
        path.close()
        mPaint.style = Paint.Style.FILL
        mPaint.shader = LinearGradient(
            0f, baseY, 0f, 0f, Color.TRANSPARENT, mJBColor, Shader.TileMode.CLAMP
        )
        canvas.drawPath(path, mPaint)
        mPaint.shader = null
    }

    /**
     * A ring in [color] with a white centre.
     */
    private fun drawDot(canvas: Canvas, x: Float, y: Float, r: Float, color: Int) {
        mPaint.shader = null
        mPaint.style = Paint.Style.FILL
        mPaint.color = color
        canvas.drawCircle(x, y, r, mPaint)
        mPaint.color = Color.WHITE
        canvas.drawCircle(x, y, r - mLineWith * 1.5f, mPaint)
    }

    /**
     * Picks the point nearest to the touch (a touch before the first or after the last point picks
     * that point; on a tie the later point wins), marks it and reports it when it changed.
     */
    private fun drawSelection(canvas: Canvas, points: List<Point>, baseY: Float, lineRight: Float) {
        if (mDownX <= -1) return
        var selected = points[0]
        for (p in points) {
            if (abs(mDownX - p.x) <= abs(mDownX - selected.x)) selected = p
        }

        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mLineWith
        mPaint.color = mSelectLineColor
        mPaint.pathEffect = DashPathEffect(floatArrayOf(8 * mScale, 8 * mScale), 0f)
        canvas.drawLine(0f, selected.y, lineRight, selected.y, mPaint)
        canvas.drawLine(selected.x, 0f, selected.x, baseY, mPaint)
        // Cleared so the next frame's axis and grid lines are solid.
        mPaint.pathEffect = null
        drawDot(canvas, selected.x, selected.y, mCircleR * 1.4f, mDrawColor)

        if (!mReported || mReportedX != selected.x || mReportedY != selected.y ||
            mReportedXData != selected.xData || mReportedYData != selected.yData
        ) {
            mReported = true
            mReportedX = selected.x
            mReportedY = selected.y
            mReportedXData = selected.xData
            mReportedYData = selected.yData
            mSelectListener?.select(selected.x, selected.y, selected.xData, selected.yData)
        }
    }
}
