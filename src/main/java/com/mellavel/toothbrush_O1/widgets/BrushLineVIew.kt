/*
 * Draws a line chart with a baseline, x labels placed by their numeric values, horizontal grid
 * lines with y labels in a right-hand column, and the data series as a smoothed curve over a
 * gradient fill. setSign supplies the axis values and labels and measures the widest y label to
 * reserve space for it. setData supplies the points. Both setters trigger a redraw. A touch-down
 * stores its x, and the next onDraw picks the nearest point, draws dashed cross lines through it
 * and reports it to the select listener. Each axis list's first and last entries serve as its
 * minimum and maximum.
 */
package com.mellavel.toothbrush_O1.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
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

/**
 * Implements ITable; the overridden setOnSelectListener stores the listener that onDraw notifies
 * when a point is selected.
 */
class BrushLineVIew(context: Context, attrs: AttributeSet?) : View(context, attrs), ITable {


    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {


        var paddingLeft = paddingLeft
        var paddingTop = paddingTop
        var paddingRight = paddingRight
        var paddingBottom = paddingBottom
        mPaint.strokeWidth = mLineWith
        mPaint.color = mLineColor
        // With no x values, nothing is drawn at all, not even the baseline or labels.
        if (mListXData.isEmpty()) return
        // The range comes from the first and last entries, not a search, so the axis lists are
        // expected in ascending order.
        var minX = mListXData.get(0)
        var maxX = mListXData.get(mListXData.size - 1)

        var minY = mListYData.get(0)
        var maxY = mListYData.get(mListYData.size - 1)

        var viewWidth = this.width
        var viewHeight = this.height

        var newWidth = viewWidth - mYLabelWidth - mYLabelLineMargin;
        // y is the baseline: the bottom, less padding, label height and margin. Every value is
        // plotted upward from here.
        var y = viewHeight - paddingBottom - mXLabelHeight - mXLabelLineMargin
        canvas!!.drawLine(0f, y, newWidth, y, mPaint)

        var valueWidth = viewWidth - paddingLeft - paddingRight - mYLabelWidth - mYLabelLineMargin

        var scaleXData = maxX - minX

        var labelY: Float
        labelY = y + mXLabelLineMargin + mXLabelHeight

        mPaint.textAlign = Paint.Align.CENTER

        mListXLabel.forEachIndexed { index, xLabel ->
            var xData = mListXData.get(index)
            // Example: minX 0, maxX 10, valueWidth 500, paddingLeft 20 and xData 5 give 20 +
            // 5/10*500 = 270. toFloat before dividing avoids integer division.
            var x = paddingLeft + (xData - minX).toFloat() / scaleXData * valueWidth

            mPaint.color = mLabelColor
            // Empty labels are skipped, but the other labels still take their positions from their
            // own indices.
            if (xLabel.length > 0)
                canvas.drawText(xLabel, x, labelY, mPaint)
        }

        var scaleYData = maxY - minY
        var valueHeight = y - paddingTop
        // Y labels are left-aligned at this x, so they fill the column reserved by mYLabelWidth.
        var labelX = viewWidth - mYLabelWidth - mPaint.strokeWidth
        mPaint.textAlign = Paint.Align.LEFT

        mListYLabel.forEachIndexed { index, yLabel ->

            var yData = mListYData.get(index)
            // Example: minY 0, maxY 100, valueHeight 400, baseline 500 and yData 25 give 500 -
            // 0.25*400 = 400.
            var yy = y - (yData - minY) / scaleYData * valueHeight

            mPaint.color = mLineColor
            // The first entry is minY, which maps onto the baseline already drawn, so its grid
            // line is skipped.
            if(index!=0)
            canvas.drawLine(0f, yy, labelX - mYLabelLineMargin, yy, mPaint)

            mPaint.color = mLabelColor
            // drawText places the text baseline at the given y, so shifting down by a quarter of
            // the label height roughly centres the label on its grid line.
            canvas.drawText(yLabel, labelX, yy + mXLabelHeight / 4, mPaint)

        }

        mPaint.color = mDrawColor

        var path = Path()


        var lastP = PointF()
        var pointF = PointF()

        var startF = PointF()
        var endF = PointF()

        // Negative starting values act as "unset" flags. lastX -1 means no previous point, offsetX
        // -10 means no selection, and firstX -10 means no first point yet.
        var lastX = -1f
        var lastY = -1f

        var offsetX = -10f;
        var offsetY = -10f;
        var offsetXData = -1
        var offsetYData = 0f

        var lastXdata=-1
        var lastYdata=0f

        var firstX = -10f;
        var firstY = -10f;
        var firstXData = 0
        var firstYData = 0f

        var lastPX = -1f;
        var lastPY = -1f;
        var lastPXData = -1
        var lastPYData = 0f

        var index=0

        mData.forEach { (dataX, dataY) ->


            var x = paddingLeft + (dataX - minX).toFloat() / scaleXData * valueWidth

            var newY = (dataY - minY) / scaleYData * valueHeight
            var y = y - newY

            // Records the first plotted point, which is used after the loop for touches left of
            // the curve.
            if (firstX < 0) {
                firstX = x
                firstY = y

                firstXData = dataX
                firstYData = dataY
            }


            // A single point is drawn as a filled dot, and the path stays empty, so the stroke and
            // the fill below are both skipped.
            if (mData.size == 1) {
                mPaint.style = Paint.Style.FILL
                canvas.drawCircle(x, y, 9 * mScale, mPaint)
            } else {
                mPaint.color = Color.RED
                mPaint.strokeWidth =  6f
                mPaint.shader = null
                mPaint.color = mDrawColor
                mPaint.strokeWidth = 3f
                mPaint.style=Paint.Style.STROKE
                if (index == 0) {

                    path.moveTo(x, y)
                    lastP.x = x
                    lastP.y = y

                    startF.x=x
                    startF.y=y
                } else {

                    pointF.x = x
                    pointF.y = y

                    var controlPoint1 = PointF()
                    var controlPoint2 = PointF()

                    // Both control points sit at the midpoint x, one at the previous y and one at
                    // the current y. This gives each data point a horizontal tangent. Example:
                    // from (100,300) to (200,200) the controls are (150,300) and (150,200).
                    controlPoint1.x = (lastP.x + pointF.x) / 2
                    controlPoint1.y = lastP.y

                    controlPoint2.x = (lastP.x + pointF.x) / 2
                    controlPoint2.y = pointF.y

                    path.cubicTo(
                        controlPoint1.x,
                        controlPoint1.y,
                        controlPoint2.x,
                        controlPoint2.y,
                        pointF.x,
                        pointF.y
                    )

                    lastP.x = x
                    lastP.y = y


                }

            }

            // Stores the last point, which is later used to close the fill area down to the
            // baseline.
            if(index==mData.size-1){
                endF.x=x
                endF.y=y
            }

            // A label is drawn above the point only when a label provider is set. It is raised by
            // the label height plus 9*mScale.
            var label=mOnShowDataLabel?.show(dataX, dataY)
            if(label!=null){
                mPaint.color=mLabelColor
                mPaint.style=Paint.Style.FILL
                mPaint.textAlign = Paint.Align.CENTER
                canvas.drawText(label,x,y-mXLabelHeight-9*mScale,mPaint)
                mPaint.style=Paint.Style.STROKE
            }

            mPaint.color = mDrawColor


            // If the touch x falls between the previous and current point, the nearer one is
            // selected, and ties go to the current point. Example: lastX 100, x 200, touch 140
            // gives distances 40 and 60, so the previous point wins.
            if (lastX > -1) {
                var min = lastX.coerceAtMost(x)
                var max = lastX.coerceAtLeast(x)

                if (min <= mDownX && mDownX <= max) {
                    var dValueLast = Math.abs(mDownX - lastX)
                    var dValueCurrent = Math.abs(mDownX - x)
                    if (dValueLast < dValueCurrent) {
                        offsetX = lastX
                        offsetY = lastY

                        offsetXData=lastXdata
                        offsetYData=lastYdata

                    } else {
                        offsetX = x
                        offsetY = y

                        offsetXData = dataX
                        offsetYData = dataY
                    }

                }
            }

            lastX = x
            lastY = y
            lastXdata=dataX
            lastYdata=dataY

            // Holds the final point after the loop, for touches at or right of the curve's end.
            lastPX = x
            lastPY = y
            lastPXData = dataX
            lastPYData = dataY
            index++
        }

        if (!path.isEmpty) {
            canvas.drawPath(path, mPaint)


            // The vertical gradient runs from transparent at the baseline to the series colour at
            // the top of the view.
            mPaint.setShader(
                LinearGradient(
                    0f,
                    y,
                    0f,
                    0f, Color.TRANSPARENT, mJBColor,
                    Shader.TileMode.MIRROR
                )
            )
            mPaint.style=Paint.Style.FILL
            // Extends the curve down to the baseline under the last point, back along it, then up
            // to the first point. The fill then covers the area between the curve and the
            // baseline.
            path.lineTo(endF.x,y)

            path.lineTo(startF.x,y)
            path.lineTo(startF.x,startF.y)

            canvas.drawPath(path,mPaint)

        }

        mPaint.setShader(null)


        // A touch beyond either end of the curve selects the last or the first point
        if (mDownX > -1 && mDownX >= lastX) {
            // This runs after the loop and overrides its in-between choice. mDownX -1 means no
            // touch.
            offsetX = lastPX
            offsetY = lastPY
            offsetXData = lastPXData
            offsetYData = lastPYData
        } else if (mDownX > -1 && mDownX <= firstX) {
            offsetX = firstX
            offsetY = firstY
            offsetXData = firstXData
            offsetYData = firstYData
        }

        // offsetX above -1 means a point was selected. The listener gets both its screen position
        // and its data values.
        if (offsetX > -1) {

            mPaint.pathEffect = DashPathEffect(floatArrayOf(8 * mScale, 8 * mScale), 0f)
            mPaint.color = mSelectLineColor

            canvas.drawLine(0f, offsetY, newWidth, offsetY, mPaint)
            canvas.drawLine(offsetX, 0f, offsetX, y, mPaint)

            mSelectListener?.select(offsetX,offsetY,offsetXData,offsetYData)
        }
        // Resetting the dash effect, like the shader above, keeps the next frame's axis and grid
        // lines solid.
        mPaint.pathEffect = null


    }

    override fun setOnSelectListener(selectListener: OnSelectListener) {
        this.mSelectListener = selectListener
    }
    private var mSelectListener: OnSelectListener? = null
    var mOnShowDataLabel: OnShowDataLabel? = null

    interface OnShowDataLabel{
        fun show(xData:Int,yData:Float):String
    }

    fun setOnShowDataLabel(showLabel:OnShowDataLabel){
        this.mOnShowDataLabel=showLabel
    }

    val mDrawColor = Color.parseColor("#5FC48D")
    val mJBColor = Color.parseColor("#885FC48D")
    val mLabelColor = Color.parseColor("#888888")
    val mLineColor = Color.parseColor("#f6f6f6")
    val mSelectLineColor = Color.parseColor("#cbcbcb")

    val mPaint: Paint;
    var mXLabelHeight = 0f

    /**
     * -1 means no touch, and onDraw then draws no selection. clearSelect restores this value.
     */
    var mDownX = -1f;
    var mDownY = -1f;



    val mScale = AutoAdaptiveSizeUtils.getSizeScale(context)



    val mCircleR = 10 * mScale;

    var mCLickabel = true


    val mLineWith = 3 * mScale

    val mXLabelLineMargin = 30 * mScale
    val mYLabelLineMargin = 20 * mScale
    /**
     * Set by setSign to the measured width of the longest y label. It is subtracted from the
     * plotting width in onDraw.
     */
    var mYLabelWidth = 0

    var mAutoDrawStart=false

    init {
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.textSize = 37 * AutoAdaptiveSizeUtils.getSizeScale(context)
        mPaint.color = mLineColor
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.strokeCap=Paint.Cap.ROUND

        setLayerType(LAYER_TYPE_SOFTWARE, null)

    }

    fun setClickabel(c: Boolean) {
        mCLickabel = c
    }

    fun clearSelect() {
        mDownX = -1f;
        mDownY = -1f;
        postInvalidate()
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        postInvalidate()
    }

    val mListXData = ArrayList<Int>()
    val mListXLabel = ArrayList<String>()
    val mListYData = ArrayList<Float>()
    val mListYLabel = ArrayList<String>()

    /**
     * Labels pair with values by index, so each label list must be at least as long as its value
     * list for onDraw's lookups. listXLabel must also be non-empty, because its first entry is
     * measured.
     */
    fun setSign(listXData: ArrayList<Int>,
                listXLabel: ArrayList<String>,
                listYData: ArrayList<Float>,
                listYLabel: ArrayList<String>, ) {
        this.mListXData.clear()
        this.mListXData.addAll(listXData)
        val rect = Rect()
        mPaint.getTextBounds(listXLabel.get(0), 0, listXLabel.get(0).length, rect)
        mListXLabel.clear()
        mListXLabel.addAll(listXLabel)
        mListYData.clear()
        mListYData.addAll(listYData)
        mListYLabel.clear()
        mListYLabel.addAll(listYLabel)

        var realYlabel=""
        var count=0
        // The widest label is chosen by character count, and on ties the earliest one is kept.
        mListYLabel.forEach {
            if (it.length>count){
                count=it.length
                realYlabel=it

            }
        }
        mPaint.getTextBounds(realYlabel, 0, realYlabel.length, rect)
        // mXLabelHeight is taken from the y label's bounds, not the x label's. It sets the space
        // below the baseline and the offsets of the labels.
        mXLabelHeight = rect.height().toFloat()

        mYLabelWidth = rect.width()

        Log.i("des","mYLabelWidth"+mYLabelWidth)
        postInvalidate()
    }

    /**
     * Keeps insertion order, which is the order the curve connects the points. An x key appearing
     * twice keeps only one value.
     */
    val mData=LinkedHashMap<Int,Float>()

    fun setData(data:LinkedHashMap<Int,Float>){
        this.mData.clear()
        this.mData.putAll(data)
        postInvalidate()
    }



    val mBarWidth = 30 * mScale



    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // When not clickable, every event is consumed and the selection never changes.
        if (!mCLickabel) return true
        // Only a touch-down moves the selection. Later moves in the same gesture are ignored.
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            mDownX = event.x;
            mDownY = event.y;
            postInvalidate()
        }
        return super.onTouchEvent(event)
    }

}
