/*
 * A custom View that draws a fixed five-point curve as a stroke fading toward transparent at the
 * bottom, built from cubic Bézier segments, with red dots marking the points. Setters copy axis
 * data, labels and a value map into the view's own collections, measure label sizes with the
 * shared paint, and request a redraw. A touch-down records its position and redraws unless clicks
 * are turned off. One Paint object serves every draw and measurement, so each step sets its width,
 * colour and shader before drawing.
 */
package com.mellavel.toothbrush_O1.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.mellavel.toothbrush_O1.utils.Log
import views.AutoAdaptiveSizeUtils

class BrushLineVIew2 : View {
    private var mSelectListener: OnSelectListener? = null
    var mOnShowDataLabel: OnShowDataLabel? = null

    var mXLabelHeight = 0f
    var mYLabelWidth = 0

    val mDrawColor = Color.parseColor("#5FC48D")
    val mLabelColor = Color.parseColor("#888888")
    val mLineColor = Color.parseColor("#f6f6f6")
    val mSelectLineColor = Color.parseColor("#cbcbcb")
    val mPaint: Paint = Paint()

    //x轴数据
    val mListXData = ArrayList<Int>()

    //x轴标签
    val mListXLabel = ArrayList<String>()

    //y轴数据
    val mListYData = ArrayList<Int>()

    //y轴标签
    val mListYLabel = ArrayList<String>()

    /**
     * Filled only by setData; LinkedHashMap keeps keys in the order they were put in.
     */
    val mData = LinkedHashMap<Int, Int>()

    var mAutoDrawStart = false


    /**
     * The round cap makes drawPoint produce a round dot whose diameter is the stroke width. The
     * scaled text size set here is also what setSign measures labels with, because no other code
     * shown changes it.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mPaint.isAntiAlias = true
        mPaint.textSize = 37 * AutoAdaptiveSizeUtils.getSizeScale(context)
        mPaint.color = Color.RED
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.setStrokeCap(Paint.Cap.ROUND)
        mPaint.style = Paint.Style.STROKE
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        //绘制曲线
        mPaint.strokeWidth = 30f
        val points = arrayListOf<PointF>(PointF(125F, 304.0357F), PointF(274.7143F, 403.0536F), PointF(349.57144F, 106F), PointF(574.1429F, 502.07144F), PointF(798.7143F, 264.4286F))

        // Colour 0 is fully transparent, so the stroke fades from transparent at the bottom to
        // mDrawColor at the top. The shader is cleared while the dots below are drawn, so they
        // keep their own colour.
        val lineShader = LinearGradient(0f, height * 1f, 0f, 0f, 0, mDrawColor, Shader.TileMode.MIRROR)
        mPaint.shader = lineShader
        mPaint.color = mDrawColor
        mPaint.strokeWidth = 3f
        val linePath = Path()
        linePath.reset()
        // For the five points, lastIndex is 4, so the loop runs i = 0..3 and adds one segment from
        // points[i] to points[i + 1] each time.
        val lastIndex = points.lastIndex
        // With two or more points, draws a dot at every point; the last one is drawn after the
        // path. With fewer than two points the path stays empty.
        for (i in 0 until lastIndex) {
            mPaint.strokeWidth = 18f
            mPaint.color = Color.RED
            mPaint.shader = null
            val p = points[i]
            canvas.drawPoint(p.x, p.y, mPaint)

            // This restores the line settings after the dot, because the same Paint later strokes
            // the path.
            mPaint.shader = lineShader
            mPaint.strokeWidth = 3f
            mPaint.color = mDrawColor
            val n = points[i + 1]
            // Only the first segment moves the pen. Each later cubicTo continues from the previous
            // segment's end.
            if (i == 0) {
                linePath.moveTo(p.x, p.y)

                Log.e("des","linePath.moveTo(${p.x}, ${p.y})")
            }

            // both control points share the midpoint x, giving a smooth S-curve between points
            val dis = (n.x + p.x) / 2

            // Example: for the first segment, dis = (125 + 274.7143) / 2 ≈ 199.857. The curve
            // leaves (125, 304.04) level and reaches (274.71, 403.05) level.
            linePath.cubicTo(dis, p.y,
                    dis, n.y,
                    n.x, n.y)
            Log.e("des","linePath.cubicTo(${dis}, ${p.y}, ${dis}, ${n.y}, ${n.x}, ${n.y})")
        }
        // Dots 0 to 3 were drawn before this, so the line is stroked over them.
        canvas.drawPath(linePath, mPaint)
        if (lastIndex >= 1) {
            mPaint.strokeWidth = 18f
            mPaint.color = Color.RED
            mPaint.shader = null
            canvas.drawPoint(points[lastIndex].x, points[lastIndex].y, mPaint)
        }
    }


    fun setOnSelectListener(selectListener: OnSelectListener) {
        this.mSelectListener = selectListener
    }

    fun setOnShowDataLabel(showLabel: OnShowDataLabel) {
        this.mOnShowDataLabel = showLabel
    }

    /**
     * 点击事件
     */
    var mDownX = -1f

    var mDownY = -1f

    /**
     * Kotlin runs property initialisers in declaration order. The sizes below read mScale after it
     * is set; moved above it, they would read 0f.
     */
    val mScale = AutoAdaptiveSizeUtils.getSizeScale(context)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // When disabled, returning true consumes the event so the base View's click handling never
        // runs.
        if (!mCLickabel) return true
        // The event!! check throws on a null event. Only ACTION_DOWN is recorded; other actions go
        // straight to the base class.
        if (event!!.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.x
            mDownY = event.y
            postInvalidate()
        }
        return super.onTouchEvent(event)
    }

    var mCLickabel = true

    fun setClickabel(clickabel: Boolean) {
        this.mCLickabel = clickabel
    }

    fun clearSelect() {
        // These are the same -1 values the fields start with.
        mDownX = -1f
        mDownY = -1f

        postInvalidate()
    }

    val mCircleR = 10f * mScale

    /**
     * 曲线宽度
     */
    val mLineWith = 3 * mScale

    /**
     * 趋势图距离x轴的长度
     */
    val mXLabelLineMargin = 30f * mScale

    /**
     * 趋势图到Y轴的距离，否则字无法绘制(紧挨Y轴)
     */
    val mYLabelLineMargin = 20 * mScale

    val mBarWidth = 30f * mScale

    /**
     * Redraws so the new padding is applied.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        postInvalidate()
    }

    /**
     * 设置y数据、标签
     * 设置x数据、标签
     */
    fun setSign(listXData: ArrayList<Int>, listXLabel: ArrayList<String>, listYData: ArrayList<Int>, listYLabel: ArrayList<String>) {
        mListXData.clear()
        mListXData.addAll(listXData)

        val boundsX = Rect()
        // This throws if listXLabel is empty. Only the first X label's height is kept as the label
        // height.
        mPaint.getTextBounds(listXLabel[0], 0, listXLabel[0].length, boundsX)
        mXLabelHeight = boundsX.height().toFloat()

        mListXLabel.clear()
        mListXLabel.addAll(listXLabel)

        mListYData.clear()
        mListYData.addAll(listYData)

        mListYLabel.clear()
        mListYLabel.addAll(listYLabel)

        var maxLength = ""
        var l = 0
        // The strict > keeps the first of equally long labels. Length counts characters, not
        // pixels, so the chosen label is not always the widest one drawn.
        mListYLabel.forEach {
            if (it.length > l) {
                l = it.length
                maxLength = it
            }
        }
        val boundsY = Rect()
        mPaint.getTextBounds(maxLength, 0, maxLength.length, boundsY)
        mYLabelWidth = boundsY.width()
        Log.e("des", "mYLabelWidth$mYLabelWidth")
        postInvalidate()
    }

    /**
     * Replaces every previous entry rather than merging.
     */
    fun setData(data: LinkedHashMap<Int, Int>) {
        mData.clear()
        mData.putAll(data)
        postInvalidate()
    }

    interface OnSelectListener {
        /**
         * @param x         x轴坐标
         * @param y         y轴坐标
         * @param xData     x数据
         * @param yData     y数据
         */
        fun select(x: Float, y: Float, xData: Int, yData: Int)
    }

    interface OnShowDataLabel {
        /**
         * @param xData     x数据
         * @param yData     y数据
         */
        fun show(xData: Int, yData: Int): String
    }
}
