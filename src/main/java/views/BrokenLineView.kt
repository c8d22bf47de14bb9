/*
 * Draws a line chart of the values given to setListData. Value 0 sits on the bottom padding edge
 * and mMaxValue sits at the top of the padded area. Two dashed guide lines mark the normal band
 * set through setMinValue and setMaxValue. A segment or point gets the normal color only when its
 * values lie strictly inside that band. Points are spaced evenly over at least mPointNum slots, so
 * a short list leaves empty space on the right. The setters only change fields and never call
 * invalidate, so the caller has to trigger a redraw.
 */
package views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Paint.Style
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

/**
 * 折线图样式的view
 */
class BrokenLineView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int = 0) :
    View(context, attributeSet, defStyleAttr) {

    /**
     * Color painted inside each point to cover the line ends that run into it. It defaults to 0,
     * which is fully transparent.
     */
    private var mBgColor = 0
    private var mMinValue = 0.0
    private var mNormalMinValue = 0.0
    private var mDataList = mutableListOf<Double>()
    /**
     * Minimum number of x slots. With 7 slots and 3 values, the points use only the first 3 of the
     * 7 positions.
     */
    private var mPointNum = 7
    private var mNormalPointColor = Color.parseColor("#5FC48D")
    private var mNormalLineColor = Color.parseColor("#5FC48D")
    private var mAbnormalPointColor = Color.parseColor("#FF3B3B")
    private var mAbnormalLineColor = Color.parseColor("#FF3B3B")
    private var mDividerColor = Color.parseColor("#40FF3B3B")
    /**
     * DST_OUT clears the destination pixels under whatever is drawn. Here it punches holes in the
     * lines that were already drawn.
     */
    private val mOverMode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private var mNormalMaxValue = 100.0
    /**
     * Value mapped to the top of the padded area. setListData clamps larger values down to this
     * value.
     */
    private var mMaxValue = 370.0
    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mPointWidth = 0f
    private var mLineWidth = 0f
    private val mDashPathEffect: DashPathEffect

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val dataNum = mDataList.size
        val paint = mPaint
        val maxNormal: Double = mNormalMaxValue
        val minNormal: Double = mNormalMinValue
        val maxValue: Double = mMaxValue

        val normalLineColor: Int = mNormalLineColor
        val abnormalLineColor: Int = mAbnormalLineColor
        val normalPointColor: Int = mNormalPointColor
        val abnormalPointColor: Int = mAbnormalPointColor

        val width = width - paddingLeft - paddingRight
        val height = height - paddingTop - paddingBottom
        // Integer division over the slot count minus one. For example, a padded width of 600 with
        // max(7, 3) = 7 slots gives 600 / 6 = 100 px. The coerceAtLeast(1) keeps a single slot
        // from dividing by zero.
        val widthGap = width / (max(mPointNum, dataNum) - 1).coerceAtLeast(1)
        val pointRadius = mPointWidth

        val lineWidth = mLineWidth
        var left = paddingLeft
        // Y of the bottom padding edge, where value 0 lands. Y decreases as values grow.
        val base = this.height - paddingBottom

        //定义默认画笔参数
        paint.xfermode = null
        paint.color = mDividerColor
        val baseHeight = base.toDouble()
        val targetHeight = height.toDouble()
        // Worked example: a 400 px tall view with paddingBottom 30 and no top padding gives height
        // 370 and base 370. A normal max of 100 against 370 then gives maxH = 370 − 100/370·370 =
        // 270.
        val maxH = (baseHeight - maxNormal / maxValue * targetHeight).toFloat()
        val minH = (baseHeight - minNormal / maxValue * targetHeight).toFloat()

        // The guide lines are drawn before the empty-data check, so they show even with no data.
        // They span the full view width and ignore padding.
        paint.strokeWidth = lineWidth / 2
        paint.pathEffect = mDashPathEffect
        canvas.drawLine(
            0f, maxH, this.width.toFloat(), maxH,
            paint
        )
        canvas.drawLine(
            0f, minH, this.width.toFloat(),
            minH,
            paint
        )
        // Cleared so the data lines drawn next are solid.
        paint.pathEffect = null

        if (dataNum == 0) {
            return
        }

        if (dataNum == 1) {

            val v = mDataList[0]
            // The band is exclusive: a value exactly equal to minNormal or maxNormal counts as
            // abnormal.
            when (v > minNormal && v < maxNormal) {
                true -> paint.color = normalLineColor
                false -> paint.color = abnormalLineColor
            }
            //第一种样式，只画一个圈圈
            paint.style = Style.STROKE
            paint.strokeWidth = lineWidth
            val start = base - v / maxValue * height
            // A single value is drawn only as an outlined circle at paddingLeft, with no line.
            canvas.drawCircle(left.toFloat(), start.toFloat(), pointRadius, paint)
        } else {
            //第二种样式，类似折线图
            //先画线，在画圈
            //先画线，然后用背景色画圆，画完圆用边框画原型
            var lastData = mDataList[0]
            var index = 0

            // First pass draws every segment from left to left + widthGap. A segment is
            // normal-colored only if both of its endpoints are strictly inside the band.
            for (data in mDataList) {
                //第一个点存到lastData中，所有从第二个数据开始循环
                if (index == 0) {
                    index++
                    continue
                }
                //上个点和当前点都在正常指标内，才画正常色
                if (lastData > minNormal && lastData < maxNormal && data > minNormal && data < maxNormal) {
                    paint.color = normalLineColor
                } else {
                    paint.color = abnormalLineColor
                }
                val fromY = (base - lastData / maxValue * height).toFloat()
                val fromX = (left + widthGap).toFloat()
                val toY = (base - data / maxValue * height).toFloat()

                paint.strokeWidth = lineWidth
                canvas.drawLine(left.toFloat(),fromY,fromX,toY,paint)

                left += widthGap
                lastData = data

                index++
            }

            // Second pass walks the same pairs and draws the points after all lines, so circles
            // sit on top. Each inner point is drawn twice, as the end of one pair and the start of
            // the next. Both drawings use the same outline color because it depends only on that
            // value.
            left = paddingLeft
            lastData = mDataList[0]
            index = 0
            for (data in mDataList) {
                if (index == 0) {
                    index++
                    continue
                }
                var lastInNormal = false
                var nextInNormal = false
                if (lastData > minNormal && lastData < maxNormal) {
                    lastInNormal = true
                }
                if (data > minNormal && data < maxNormal) {
                    nextInNormal = true
                }
                if (lastInNormal && nextInNormal) {
                    paint.color = normalLineColor
                } else {
                    paint.color = abnormalLineColor
                }

                val fromY = (base - lastData / maxValue * height).toFloat()
                val toY = (base - data / maxValue * height).toFloat()


                //画实心圈
                paint.xfermode = mOverMode
                paint.strokeWidth = pointRadius
                paint.style = Style.FILL_AND_STROKE
                canvas.drawCircle(left.toFloat(), fromY, pointRadius, paint)

                //平滑处理，画背景色实心圆，相当于擦出中间多出的那一块
                paint.xfermode = null
                paint.color = mBgColor
                canvas.drawCircle(left.toFloat(), fromY, pointRadius, paint)
                //描边
                paint.style = Style.STROKE
                // The outline color depends on this point's own value only, unlike the segment
                // color, which needs both ends in the band.
                paint.color = if (lastInNormal) {
                    normalPointColor
                } else {
                    abnormalPointColor
                }
                canvas.drawCircle(left.toFloat(), fromY, pointRadius, paint)

                //画后一个点
                paint.strokeWidth = pointRadius
                paint.xfermode = mOverMode
                paint.style = Style.FILL_AND_STROKE
                canvas.drawCircle((left + widthGap).toFloat(), toY, pointRadius, paint)

                paint.xfermode = null
                paint.color = mBgColor
                canvas.drawCircle(
                    (left + widthGap).toFloat(), toY, pointRadius,
                    paint
                )

                paint.style = Style.STROKE
                paint.color = if (nextInNormal) {
                    normalPointColor
                } else {
                    abnormalPointColor
                }
                canvas.drawCircle(
                    (left + widthGap).toFloat(), toY, pointRadius,
                    paint
                )

                left += widthGap
                lastData = data
                index++
            }
        }
    }

    /**
     * Copies the input, so later changes to the caller's list have no effect. Only the upper end
     * is clamped: for example, 500 becomes 370, while negative values are kept and plot below
     * base.
     */
    fun setListData(data: List<Double>) {
        val newList = data.toMutableList()
        val dataSize = newList.size
        for (i in 0 until dataSize) {
            if (newList[i] > mMaxValue) {
                newList[i] = mMaxValue
            }
        }
        mDataList.clear()
        mDataList.addAll(newList)
    }

    /**
     * Sets the lower edge of the normal band only. The chart's vertical scale is unchanged.
     */
    fun setMinValue(value: Double) {
        mNormalMinValue = value
    }

    fun setMaxValue(value: Double) {
        mNormalMaxValue = value
    }

    fun setBgColor(color: Int) {
        this.mBgColor = color
    }

    /**
     * Zero or negative counts are ignored and the previous count is kept.
     */
    fun setPointNum(num: Int) {
        if (num > 0) {
            this.mPointNum = num
        }
    }


    /**
     * Sizes scale with display density: a 3 dp point radius and a 2 dp line. The dash pattern is 6
     * dp on and 6 dp off, because both array entries are mPointWidth × 2.
     */
    init {
        val dm = context.resources.displayMetrics
        val wrate = dm.density

        mPointWidth = 3 * wrate
        mLineWidth = 2 * wrate
        val pathEffect = FloatArray(2) { _ ->
            mPointWidth * 2
        }
        mDashPathEffect = DashPathEffect(pathEffect, 0f)
    }


}
