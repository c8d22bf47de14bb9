/*
 * Shows brushing-force charts for the device `sn` in day, week, month and year views. The day view
 * asks `MainTabPresenter.getLastLiDu` for one brushing record and draws its samples on the line
 * chart `dataView` through `initDayData`. The week, month and year views fetch records and place
 * them on fixed x slots (7, 31 and 12) of the bar chart `nodaydataView`. The shared field `type`
 * records which view last filled a chart, and `setLabel` reads it to pick a date format and a
 * lookup map, so `type` must be set before `setLabel` runs. Taps on either chart go through one
 * select listener that moves the cursor and calls `setLabel`, while `preClick` resets that
 * selection.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.BaseNetResponseData
import com.mellavel.toothbrush_O1.pojo.BrushLiDuResult
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.SycInfoBasic
import com.mellavel.toothbrush_O1.pojo.SycInfoDateResult
import com.mellavel.toothbrush_O1.presenter.MainTabPresenter
import com.mellavel.toothbrush_O1.services.NetCallBack
import com.mellavel.toothbrush_O1.services.presenter.BrushDetailPresenter
import com.mellavel.toothbrush_O1.utils.DateUtils
import com.mellavel.toothbrush_O1.utils.DeviceUtils
import com.mellavel.toothbrush_O1.utils.FormatUtils
import com.mellavel.toothbrush_O1.widgets.BrushLenVIew
import com.mellavel.toothbrush_O1.widgets.BrushLineVIew
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.ITable
import com.mellavel.toothbrush_O1.widgets.OnSelectListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Stack

import views.AutoAdaptiveRadioButton
import views.AutoAdaptiveRelativeLayout
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils

class BrushEffortsActivity : BaseBrushInfoActivity() {
    /**
     * Used only for axis captions, through `getMonthDay` in the month view and `getWeekResId` in
     * the week view.
     */
    val mPresenter = BrushDetailPresenter(1)
    /**
     * `setLabel` picks the formatter by `type`: `mYSdf` for the year view (3), `mWSdf` for week
     * and month, and `mDaySdf` for the day view, which `getLastLiDuInfo` also uses for the title.
     */
    val mYSdf = SimpleDateFormat("yyyy/MM")
    val mWSdf = SimpleDateFormat("yyyy/MM/dd")
    val mDaySdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
    /**
     * Holds the state passed to the most recent `loadDayData` call.
     */
    private var mLastState = 0
    val mViewScale = AutoAdaptiveSizeUtils.getSizeScale(this)
    /**
     * 0 means day, 1 week, 2 month and 3 year. The day paths set it when they start, but `byWeek`,
     * `byMonth` and `byYear` set it only after a non-empty response, so a failed or empty fetch
     * keeps the previous value.
     */
    var type = 0
    /**
     * Records handed in by the caller as the "data" extra; only `byDay` reads them, and it asserts
     * they are not null.
     */
    var mDaySource: ArrayList<SycInfoBasic>? = null
    /**
     * Maps each x slot to the value plotted on `dataView`. `initDayData` fills it, and `byDay`
     * regroups `mDaySource` only while it is empty.
     */
    val mDayTableDataMap = linkedMapOf<Int, Float>()
    /**
     * These four maps link an x slot to the record behind it, and `setLabel` looks up the tapped
     * or summary slot in the map for the current `type`.
     */
    val mDayDataMap = linkedMapOf<Int, SycInfoBasic>()
    val mWeekDataMap = linkedMapOf<Int, SycInfoBasic>()
    val mMonthDataMap = linkedMapOf<Int, SycInfoBasic>()
    val mYearDataMap = linkedMapOf<Int, SycInfoBasic>()
    /**
     * Holds the request times pushed by `onCreate` and by `getLastLiDuInfo` when `state` is 1 or
     * `addTime` is true.
     */
    var mDayTimeStack = Stack<Long>()
    private var mHasDataItemSelected = false
    private var mDeviceInfo: DeviceInfo? = null
    /**
     * The time used for the next `getLastLiDu` request. After each successful response it becomes
     * that record's start time, or the requested time if the record has none.
     */
    var mDayLastLeftTime: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_main_brush_efforts)
        mDeviceInfo = DeviceBindManager.getDeviceInfo(sn)
        findViewById<AutoAdaptiveRadioButton>(R.id.tab_day).isChecked = true
        val scale = AutoAdaptiveSizeUtils.getSizeScale(this)
        val dataView = findViewById<BrushLineVIew>(R.id.dataView)
        // Padding scales with the screen-size factor. For example, a scale of 1.5 gives left 45,
        // top 165, right 82 and bottom 112 pixels.
        dataView.setPadding(
            (30 * scale).toInt(),
            (110 * scale).toInt(),
            (55 * scale).toInt(),
            (75 * scale).toInt()
        )
        findViewById<BrushLenVIew>(R.id.nodaydataView).setPadding(
            (90 * scale).toInt(),
            (110 * scale).toInt(),
            (90 * scale).toInt(),
            (75 * scale).toInt()
        )
        findViewById<BrushLenVIew>(R.id.nodaydataView).setNormalSign(Float.MIN_VALUE, Float.MAX_VALUE)
        // Both charts share the same select logic, so the cursor and label behave alike whichever
        // chart is visible.
        setDataViewSelectListener(dataView)
        setDataViewSelectListener(findViewById<BrushLenVIew>(R.id.nodaydataView))
        mDaySource = this.intent.getParcelableArrayListExtra<SycInfoBasic>("data")
        setOnClickListener(findViewById<View>(R.id.tab_day))
        setOnClickListener(findViewById<View>(R.id.tab_week))
        setOnClickListener(findViewById<View>(R.id.bab_month))
        setOnClickListener(findViewById<View>(R.id.tab_year))
        setOnClickListener(findViewById<View>(R.id.btn_left))
        setOnClickListener(findViewById<View>(R.id.btn_right))
        // The view starts unfocused with the right arrow disabled, because the first load starts
        // from the newest moment.
        focusTable(false)
        findViewById<View>(R.id.btn_right).isEnabled = false
        findViewById<TextView>(R.id.indicator_info).text = DateUtils.formatYMD(time)
        val flagFirstTime = this.intent.getBooleanExtra("flag_first_time", false)
        // On first launch the query starts from the current clock, otherwise from the inherited
        // `time`; one millisecond is added in both cases.
        val startTime = (if (flagFirstTime) System.currentTimeMillis() else time) + 1
        mDayTimeStack.push(startTime)
        mDayLastLeftTime = startTime
        // Wi-Fi devices report force in grams and other devices in newtons, and `getUnit` applies
        // the same split to the axis labels.
        if (DeviceUtils.isWiFi(sn)) {
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label2).text = "g"
            findViewById<AutoAdaptiveSizeTextView>(R.id.content_desc).setText(R.string.brush_eff_about_des_wifi)
        } else {
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label2).setText(R.string.newton)
        }
        // Uses state 0 and `addTime` false, so the start time pushed just above is not pushed a
        // second time.
        getLastLiDuInfo(mDayLastLeftTime, 0, -1, false)
    }

    /**
     * Ignores the `time` argument and queries from `mDayLastLeftTime`. State 2 becomes action 1
     * and every other state becomes -1, and state 1 also pushes the request time onto the stack in
     * `getLastLiDuInfo`.
     */
    override fun loadDayData(time: Long, state: Int) {
        printStack("before loadDayData")
        findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.lidu)
        val action = if (state == 2) 1 else -1
        printStack("after loadDayData")
        getLastLiDuInfo(mDayLastLeftTime, state, action, false)
        mLastState = state
    }

    /**
     * The week, month and year loaders ignore `state` and pass `time` straight to the fetch.
     */
    override fun loadWeekData(time: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg)
        byWeek(time)
    }

    override fun loadMonthData(time: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg)
        byMonth(time)
    }

    override fun loadYearData(time: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg)
        byYear(time)
    }

    /**
     * The listener object keeps the last reported point in `mx`, `my`, `mXData` and `mYData`, so a
     * repeat of exactly the same values returns at once without moving the cursor or rewriting the
     * label.
     */
    fun setDataViewSelectListener(table: ITable) {
        table.setOnSelectListener(object : OnSelectListener {
            var mx = 0f
            var my = 0f
            var mXData = 0
            var mYData = 0f
            override fun select(x: Float, y: Float, xData: Int, yData: Float) {
                if (x == mx && y == my && xData == mXData && yData == mYData) {
                    return
                }
                val width = findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).width
                // Centres the cursor on x and stops it at the left edge. `width / 2` is integer
                // division, so with x = 40 and width 101, x1 = 40 - 50 = -10, which is clamped to
                // 0.
                var x1: Float = x - width / 2
                if (x1 < 0) x1 = 0f
                // Scrolling the parent to a negative x shifts the cursor to the right by x1
                // pixels.
                findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_cusor).scrollTo(-x1.toInt(), 0)
                // Setting this lets `setLabel` rewrite `txt_time` in the week, month and year
                // views.
                mHasDataItemSelected = true
                // Week, month and year show one decimal and the day view shows two, so 3.456
                // becomes 3.5 or 3.46. The time argument is 0 in the first branch and `time` when
                // `type` is 0 in the second.
                if (type > 0) {
                    setLabel(xData, String.format(Locale.US, "%.1f", yData).toDouble(), if (type == 0) time else 0)
                } else {
                    setLabel(xData, String.format(Locale.US, "%.2f", yData).toDouble(), if (type == 0) time else 0)
                }
                mx = x
                my = y
                mXData = xData
                mYData = yData
                focusTable(true)
            }
        })
    }

    fun focusTable(focus: Boolean) {
        if (focus) {
            findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor)
                .setBackgroundResource(R.drawable.bg_ddd_round_shape)
        } else {
            findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).background = null
            findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_cusor).scrollTo(0, 0)
        }
    }

    /**
     * 设置标签
     *
     * @param xData 点坐标
     * @param yData Y值
     * @param time  时间戳（数据无开始时间时使用）
     */
    fun setLabel(xData: Int, yData: Double, time: Long) {
        // Any `type` other than 0 or 3 uses the `yyyy/MM/dd` pattern.
        val sdf = when (type) {
            0 -> mDaySdf
            3 -> mYSdf
            else -> mWSdf
        }
        // Besides choosing the map, each branch resets the caption above the value, "lidu" for the
        // day view and "const_avg" for the others.
        val dataMap = when (type) {
            0 -> {
                findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.lidu)
                mDayDataMap
            }

            1 -> {
                findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg)
                mWeekDataMap
            }

            2 -> {
                findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg)
                mMonthDataMap
            }

            3 -> {
                findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg)
                mYearDataMap
            }

            else -> {
                null
            }
        }
        // Throws if `type` is outside 0..3 or `xData` has no entry. The shown callers pass keys
        // that were written into the matching map during the same load.
        val basic = dataMap!![xData]!!
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).text = yData.toString() + ""
        // The day view always updates the time line, but the other views do so only after a tap,
        // so the summary label after a load leaves `txt_time` to `setTextDate`. The `time`
        // parameter is used only when the record has no start time.
        if (type == 0 || mHasDataItemSelected) {
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).text =
                sdf.format(Date(if (basic.startTime == null) time else basic.startTime!!))
        }
    }

    /**
     * False when no device info was found for `sn`.
     */
    private val isShared: Boolean
        private get() = if (mDeviceInfo != null) {
            mDeviceInfo!!.isShared
        } else false

    fun byYear(time: Long) {
        // The three period views draw on the bar chart, so the day line chart is hidden.
        findViewById<View>(R.id.nodaydataView).visibility = View.VISIBLE
        findViewById<View>(R.id.dataView).visibility = View.INVISIBLE
        val pd = CProgressDialog(this)
        pd.setMessage(R.string.getting)
        pd.showDelay(500)
        MainTabPresenter.getSycInfosDetailYear(
            sn,
            isShared,
            time,
            object : NetCallBack<SycInfoDateResult>() {
                override fun run() {
                    run EXT_RUN@{
                        pd.dismiss()
                        // An error ends the whole `run`, and an empty result ends the labelled
                        // block. In both cases `type`, the charts and the labels keep their
                        // previous state.
                        if (toastError(this@BrushEffortsActivity)) {
                            return
                        }
                        if (response == null || response!!.datas.isEmpty()) {
                            return@EXT_RUN
                        }
                        type = 3
                        val tvTitleTime = findViewById<TextView>(R.id.indicator_info)
                        val txtTime = findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time)
                        setTextDate(tvTitleTime, txtTime, time, true)
                        val calendar = Calendar.getInstance()
                        // The anchor is the time `getCurrentDayTime` derives from the response and
                        // the requested time, and its month takes the right-most slot.
                        calendar.timeInMillis = getCurrentDayTime(response, time)
                        // Builds 12 slots going back from the anchor month and wrapping from 1 to
                        // 12. For an anchor in March, the months 3, 2, 1, 12 … 4 land on x 11 down
                        // to 0, and after the reversal they read 4 … 12, 1, 2, 3 from left to
                        // right.
                        var month = calendar[Calendar.MONTH] + 1
                        val datax: ArrayList<Int> = ArrayList(12)
                        val datapoint: ArrayList<String> = ArrayList(12)
                        datax.add(11)
                        val monthData = ArrayList<Int>()
                        monthData.add(month)
                        val mXMaps = LinkedHashMap<Int, Int>()
                        mXMaps[month] = 11
                        datapoint.add(month.toString() + "")
                        for (i in 10 downTo 0) {
                            datax.add(i)
                            month--
                            if (month == 0) month = 12
                            monthData.add(month)
                            mXMaps[month] = i
                            datapoint.add(month.toString() + "")
                        }
                        datax.reverse()
                        datapoint.reverse()
                        monthData.reverse()
                        val datas = response!!.datas
                        val datay = ArrayList<Float>(datas.size)
                        val datayLabel = ArrayList<String>(3)
                        // The y axis is scaled from the largest average among the returned
                        // records.
                        makeYData(datas, datay, datayLabel)
                        findViewById<BrushLenVIew>(R.id.nodaydataView).clearSelect()
                        findViewById<BrushLenVIew>(R.id.nodaydataView).setSign(
                            datax,
                            datapoint,
                            datay,
                            datayLabel
                        )
                        val data = LinkedHashMap<Int, Double>()
                        val datas1 = response!!.datas
                        // Matches by calendar month only, ignoring the year. When several records
                        // fall in the same month, the last one in response order takes the slot.
                        for (mont in monthData) {
                            for (brushingInfo in datas1) {
                                val c = Calendar.getInstance()
                                c.timeInMillis = brushingInfo.startTime!!
                                if (c[Calendar.MONTH] + 1 == mont) {
                                    val x = mXMaps[mont]!!
                                    data[x] = brushingInfo.brushingIntensityAverage!!
                                    mYearDataMap[x] = brushingInfo
                                }
                            }
                        }
                        findViewById<BrushLenVIew>(R.id.nodaydataView).setData(data)
                        // Because slots are filled in ascending x order, the loop ends on the
                        // right-most slot that has data. That becomes the label position.
                        var lastXData = -1
                        var lastYData = -1.0
                        for ((key, value) in data) {
                            lastXData = key
                            lastYData = value
                        }
                        // If the values average above zero, the label shows the mean of the
                        // positive values to one decimal. For example, 2.0, 0.0 and 4.0 give 3.0.
                        if (data.isNotEmpty() && data.values.average() > 0) {
                            lastYData =
                                String.format(Locale.US, "%.1f", data.values.filter { it > 0 }.average())
                                    .toDouble()
                        }
                        if (lastXData > -1) {
                            setLabel(lastXData, lastYData, time)
                        }
                    }

                }
            })

    }


    fun byMonth(time: Long) {
        findViewById<View>(R.id.nodaydataView).visibility = View.VISIBLE
        findViewById<View>(R.id.dataView).visibility = View.INVISIBLE
        val pd = CProgressDialog(this)
        pd.setMessage(R.string.getting)
        pd.showDelay(500)
        MainTabPresenter.getSycInfosDetailMonth(
            sn,
            isShared,
            time,
            object : NetCallBack<SycInfoDateResult>() {
                override fun run() {
                    run EXT_RUN@{
                        pd.dismiss()
                        if (toastError(this@BrushEffortsActivity)) {
                            return
                        }
                        if (response == null || response!!.datas.isEmpty()) {
                            return@EXT_RUN
                        }
                        type = 2
                        val tvTitleTime = findViewById<TextView>(R.id.indicator_info)
                        val txtTime = findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time)
                        setTextDate(tvTitleTime, txtTime, time)
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = getCurrentDayTime(response, time)
                        // Thirty-one daily slots are built, with the anchor day at x = 30 and each
                        // earlier slot `i` days before it.
                        var day = calendar[Calendar.DAY_OF_MONTH]
                        val datax: ArrayList<Int> = ArrayList(30)
                        val datapoint: ArrayList<String> = ArrayList(30)
                        datax.add(30)
                        // Dates are compared as `yyyy-MM-dd` strings in the default locale, so
                        // unlike the year and week views the match includes the year.
                        val sdfMonth = SimpleDateFormat("yyyy-MM-dd")
                        val monthData = ArrayList<String>()
                        val monthStr = sdfMonth.format(calendar.time)
                        monthData.add(monthStr)
                        val mXMaps = LinkedHashMap<String, Int>()
                        mXMaps[monthStr] = 30
                        datapoint.add(mPresenter.getMonthDay(day))
                        var i = 1
                        var dateii = 1
                        for (i2 in 29.downTo(0)) {
                            datax.add(i2)
                            val c = Calendar.getInstance()
                            c.timeInMillis = getCurrentDayTime(response, time)
                            // `i` starts at 1 and is incremented after use, so slot 29 is one day
                            // before the anchor and slot 0 is thirty days before it.
                            c.add(Calendar.DAY_OF_MONTH, -(i++))
                            day = c[Calendar.DAY_OF_MONTH]
                            val s = sdfMonth.format(c.time)
                            mXMaps[s] = i2
                            monthData.add(s)
                            // `dateii` reaches 7 every sixth step, so day-of-month captions appear
                            // at offsets 0, 6, 12, 18, 24 and 30 from the anchor, and the other
                            // slots get empty strings.
                            if (++dateii % 7 == 0) {
                                dateii = 1
                                datapoint.add(mPresenter.getMonthDay(day))
                            } else {
                                datapoint.add("")
                            }
                        }
                        datax.reverse()
                        datapoint.reverse()
                        monthData.reverse()
                        val datas = response!!.datas
                        val datay = ArrayList<Float>(datas.size)
                        val datayLabel = ArrayList<String>(3)
                        makeYData(datas, datay, datayLabel)
                        findViewById<BrushLenVIew>(R.id.nodaydataView).clearSelect()
                        findViewById<BrushLenVIew>(R.id.nodaydataView).setSign(
                            datax,
                            datapoint,
                            datay,
                            datayLabel
                        )

                        // 获取数据，包括0值
                        val data = LinkedHashMap<Int, Double>()
                        val datas1 = response!!.datas
                        for (mont in monthData) {
                            for (brushingInfo in datas1) {
                                val c = Calendar.getInstance()
                                c.timeInMillis = brushingInfo.startTime!!
                                // For each date, every record starting that day writes the slot,
                                // so the last one wins.
                                if (sdfMonth.format(c.time) == mont) {
                                    val x = mXMaps[mont]!!
                                    data[x] = brushingInfo.brushingIntensityAverage!!
                                    mMonthDataMap[x] = brushingInfo
                                }
                            }
                        }
                        findViewById<BrushLenVIew>(R.id.nodaydataView).setData(data)
                        var lastXData = -1
                        var lastYData = -1.0
                        for ((key, value) in data) {
                            lastXData = key
                            lastYData = value
                        }
                        if (data.isNotEmpty() && data.values.average() > 0) {
                            lastYData =
                                String.format(Locale.US, "%.1f", data.values.filter { it > 0 }.average())
                                    .toDouble()
                        }
                        if (lastXData > -1) {
                            setLabel(lastXData, lastYData, time)
                        }
                    }

                }
            })

    }

    fun byWeek(time: Long) {
        findViewById<View>(R.id.nodaydataView).visibility = View.VISIBLE
        findViewById<View>(R.id.dataView).visibility = View.INVISIBLE
        val pd = CProgressDialog(this)
        pd.setMessage(R.string.getting)
        pd.showDelay(500)
        MainTabPresenter.getSycInfosDetailWeek(
            sn,
            isShared,
            time,
            object : NetCallBack<SycInfoDateResult>() {
                override fun run() {
                    run EXT_RUN@{
                        pd.dismiss()
                        if (toastError(this@BrushEffortsActivity)) return
                        if (response == null || response!!.datas.isEmpty()) {
                            return@EXT_RUN
                        }
                        type = 1
                        val tvTitleTime = findViewById<TextView>(R.id.indicator_info)
                        val txtTime = findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time)
                        setTextDate(tvTitleTime, txtTime, time)
                        val calendar = Calendar.getInstance()
                        val timewt = getCurrentDayTime(response, time)
                        calendar.timeInMillis = timewt
                        // `DAY_OF_WEEK` runs from 1 (Sunday) to 7 (Saturday). Stepping back wraps
                        // from 1 to 7, so a Wednesday anchor (4) yields 4, 3, 2, 1, 7, 6, 5 on x 6
                        // down to 0.
                        var weekDay = calendar[Calendar.DAY_OF_WEEK]
                        val weekDayData = ArrayList<Int>()
                        weekDayData.add(weekDay) // 当天星期

                        // 当前周的时间
                        val datax: ArrayList<Int> = ArrayList(7)
                        val datapoint: ArrayList<String> = ArrayList(7)
                        datax.add(6)
                        datapoint.add(getString(mPresenter.getWeekResId(weekDay)))
                        for (i in 5.downTo(0)) {
                            weekDay--
                            if (weekDay == 0) {
                                weekDay = 7
                            }
                            weekDayData.add(weekDay)
                            datax.add(i)
                            datapoint.add(getString(mPresenter.getWeekResId(weekDay)))
                        }
                        // All three lists are reversed together, so index `i` of `weekDayData`
                        // lines up with `datax[i]` in the matching loop.
                        datax.reverse()
                        datapoint.reverse()
                        weekDayData.reverse()
                        val datas = response!!.datas
                        val datay = ArrayList<Float>(datas.size)
                        val datayLabel = ArrayList<String>(3)
                        makeYData(datas, datay, datayLabel)
                        findViewById<BrushLenVIew>(R.id.nodaydataView).clearSelect()
                        findViewById<BrushLenVIew>(R.id.nodaydataView).setSign(
                            datax,
                            datapoint,
                            datay,
                            datayLabel
                        )
                        val data = LinkedHashMap<Int, Double>()
                        // Only the week map is emptied before refilling, so week slots without a
                        // record lose their earlier entry.
                        mWeekDataMap.clear()
                        for ((i, weekday) in weekDayData.withIndex()) {
                            for (brushingInfo in datas) {
                                val c = Calendar.getInstance()
                                c.timeInMillis = brushingInfo.startTime!!
                                // Matches only the weekday and not the date, and later records
                                // with the same weekday overwrite earlier ones.
                                if (c[Calendar.DAY_OF_WEEK] == weekday) {
                                    val x = datax[i]
                                    data[x] = brushingInfo.brushingIntensityAverage!!
                                    mWeekDataMap[x] = brushingInfo
                                }
                            }
                        }
                        findViewById<BrushLenVIew>(R.id.nodaydataView).setData(data)
                        var lastXData = -1
                        var lastYData = -1.0
                        for ((key, value) in data) {
                            lastXData = key
                            lastYData = value
                        }
                        if (data.isNotEmpty() && data.values.average() > 0) {
                            lastYData =
                                String.format(Locale.US, "%.1f", data.values.filter { it > 0 }.average())
                                    .toDouble()
                        }
                        if (lastXData > -1) {
                            setLabel(lastXData, lastYData, time)
                        }
                    }

                }
            })
    }

    /**
     * 根据数据源生成Y轴数据及标签
     */
    fun makeYData(
        datas: ArrayList<SycInfoBasic>,
        datay: ArrayList<Float>,
        datayLabel: ArrayList<String>
    ) {
        // A null average counts as 0. `maxOf` throws on an empty list, and the period views call
        // this only after checking that `datas` is not empty.
        val mv = datas.maxOf { it.brushingIntensityAverage ?: 0.0 }
        makeYData(mv, datay, datayLabel, getUnit())
    }

    private fun makeYData(
        mv: Double,
        datay: ArrayList<Float>,
        datayLabel: ArrayList<String>,
        unit: String
    ) {
        // The axis gets three ticks: 0, half the formatted maximum, and the maximum.
        val max = FormatUtils.formatValue(mv)
        val mid = max / 2
        datay.add(0f)
        datay.add(mid.toFloat())
        datay.add(max.toFloat())
        datayLabel.add("0$unit")
        // The mid tick is shown as a whole number from 10 up and the top tick from 20 up. If the
        // formatted maximum is 25.0, the labels read "0g", "12g" and "25g", and for 8.0 they read
        // "0g", "4.0g" and "8.0g".
        val m: Number = if (mid >= 10) mid.toInt() else mid
        val e: Number = if (max >= 20) max.toInt() else max
        datayLabel.add(m.toString() + unit)
        datayLabel.add(e.toString() + unit)
    }

    fun byDay() {
        findViewById<View>(R.id.nodaydataView).visibility = View.INVISIBLE
        findViewById<View>(R.id.dataView).visibility = View.VISIBLE
        findViewById<View>(R.id.indicator_group).visibility = View.INVISIBLE
        type = 0
        // Five axis marks cover a day at 6-hour steps, and the plotted keys are hours of the day.
        val datax: ArrayList<Int> = ArrayList(4)
        datax.add(0)
        datax.add(6)
        datax.add(12)
        datax.add(18)
        datax.add(24)
        val datapoint: ArrayList<String> = ArrayList(4)
        datapoint.add("0h")
        datapoint.add("6h")
        datapoint.add("12h")
        datapoint.add("18h")
        datapoint.add("24h")
        val datay = ArrayList<Float>(3)
        val datayLabel = ArrayList<String>(3)
        makeYData(mDaySource!!, datay, datayLabel)
        findViewById<BrushLineVIew>(R.id.dataView).clearSelect()
        findViewById<BrushLineVIew>(R.id.dataView).setSign(datax, datapoint, datay, datayLabel)

        // 获取数据，包括0值
        val data = LinkedHashMap<Int, Float>()
        // Records are grouped by the local hour of their start time, in first-appearance order. If
        // the cache already holds values, `data` stays empty, the chart gets an empty map and the
        // cache is emptied below.
        if (mDayTableDataMap.isEmpty()) {
            val mapData = mDaySource!!.groupBy { Date(it.startTime!!).hours }
            for (list in mapData) {
                var sum = 0f
                for (infoBasic in list.value) {
                    // Each average is cut to an integer before summing, so 3.7 and 2.2 in hour 8
                    // give (3 + 2) / 2 = 2.5.
                    sum += infoBasic.brushingIntensityAverage!!.toInt().toFloat()
                }
                // The first record of each hour stands for that hour when `setLabel` needs a start
                // time.
                mDayDataMap[list.key] = list.value[0]
                data[list.key as Int] = sum / list.value.size
            }
        }
        findViewById<BrushLineVIew>(R.id.dataView).setData(data)
        if (data.isNotEmpty()) {
            // The label opens on the first hour that appeared in `mDaySource`, not on the earliest
            // hour.
            val entry = data.iterator().next()
            setLabel(entry.key, entry.value.toDouble(), 0)
        }
        mDayTableDataMap.clear()
        mDayTableDataMap.putAll(data)
    }

    private fun getLastLiDuInfo(
        time: Long,
        state: Int,
        dataType: Int,
        addTime: Boolean
    ) {
        findViewById<View>(R.id.nodaydataView).visibility = View.INVISIBLE
        findViewById<View>(R.id.dataView).visibility = View.VISIBLE
        // `type` is set before the request, so taps during loading already resolve against the day
        // map.
        type = 0
        val pd = CProgressDialog(this)
        pd.setMessage(R.string.getting)
        pd.showDelay(500)
        MainTabPresenter.getLastLiDu(sn, dataType, time,
            object : ResultCallBack<BaseNetResponseData<BrushLiDuResult>>() {
                override fun call(code: Int, result: BaseNetResponseData<BrushLiDuResult>?) {
                    pd.dismiss()
                    if (result != null && result.success) {
                        // When the result has no start time, the requested time is used for the
                        // title, the next query time and `lastTime`.
                        val allTime = result.data?.startTime ?: time
                        findViewById<TextView>(R.id.indicator_info).text =
                            mDaySdf.format(Date(allTime))
                        if (state == 1 || addTime) {
                            // The requested time is pushed, not the returned start time.
                            mDayTimeStack.push(time)
                        }
                        mDayLastLeftTime = allTime
                        printStack("get last lidu info")

                        lastTime = allTime
                        // Wi-Fi devices draw their per-sample data and draw nothing when the
                        // sample list is empty. Other devices draw 16 copies of the average as a
                        // flat line.
                        if (DeviceUtils.isWiFi(sn)) {
                            val ds = result.data?.data
                            if (ds != null && ds.isNotEmpty()) {
                                initDayData(ds,result.data?.av ?: 0.0, allTime)
                            }
                        } else {
                            val av = result.data?.av ?: 0.0
                            val es = DoubleArray(16)
                            for (i in 0..15) {
                                es[i] = av
                            }
                            initDayData(es,av, allTime)
                        }
                    }
                }
            })
    }

    /**
     * 初始化每天数据
     * @param data   力度数值
     * @param avg    平均力度
     * @param lastTime 本次最后一次时间
     */
    fun initDayData(data:DoubleArray, avg:Double ,lastTime:Long) {
        var count = 0
        val datax: ArrayList<Int> = ArrayList(data.size)
        val datapoint: ArrayList<String> = ArrayList(data.size)
        mDayTableDataMap.clear()
        for (datum in data) {
            // X slots start at 4, so 16 samples occupy x 4 through 19, and the axis captions stay
            // blank.
            datax.add(count + 4)
            datapoint.add("")
            // These records carry only the force value, so `setLabel` falls back to the `lastTime`
            // passed here for the time line.
            val basic = SycInfoBasic()
            basic.brushingIntensityAverage = datum
            mDayTableDataMap[count + 4] = datum.toFloat()
            mDayDataMap[count + 4] = basic
            count++
        }
        val datay = ArrayList<Float>(3)
        val datayLabel = ArrayList<String>(3)
        // `maxOf` needs at least one value. The Wi-Fi caller checks for an empty array, and the
        // other caller always passes 16 values.
        makeYData(data.maxOf { it }, datay, datayLabel, getUnit())
        findViewById<BrushLineVIew>(R.id.dataView).clearSelect()
        findViewById<BrushLineVIew>(R.id.dataView).setSign(datax, datapoint, datay, datayLabel)
        findViewById<BrushLineVIew>(R.id.dataView).setData(mDayTableDataMap)
        if (mDayTableDataMap.isNotEmpty()) {
            // The label is placed at the first sample but shows the overall average `avg`, not
            // that sample's value.
            setLabel(mDayTableDataMap.keys.first()!!, avg, lastTime)
        }
    }

    private fun getUnit(): String {
        return if (DeviceUtils.isWiFi(sn)) "g" else getString(R.string.newton)
    }

    /**
     * After a tab or arrow click, week, month and year loads no longer overwrite `txt_time` until
     * the user taps a point again.
     */
    override fun preClick(v: View) {
        mHasDataItemSelected = false
        focusTable(false)
    }

    fun printStack(tag: String) {
    }
}
