/*
 * Charts how long each brushing lasted for one device over a day, a week, a 30-day month window or
 * a 12-month year, and shows a label for the selected or summary value. Each load*Data override
 * resets the title and calls a by* method; week, month and year fetch data through
 * MainTabPresenter and, in the callback, build x slots backward from an anchor time, match each
 * record to a slot, and fill a slot map plus a per-period record map. The day path fetches a list
 * and groups it by hour. Every path calls setSign and setData on the chart before setLabel, which
 * reads the per-period map just filled, so that order must hold.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.SycInfoBasic
import com.mellavel.toothbrush_O1.pojo.SycInfoBasicResult
import com.mellavel.toothbrush_O1.pojo.SycInfoDateResult
import com.mellavel.toothbrush_O1.presenter.MainTabPresenter
import com.mellavel.toothbrush_O1.services.NetCallBack
import com.mellavel.toothbrush_O1.services.presenter.BrushDetailPresenter
import com.mellavel.toothbrush_O1.utils.DateUtils
import com.mellavel.toothbrush_O1.utils.FormatUtils
import com.mellavel.toothbrush_O1.widgets.BrushLenVIew
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.OnSelectListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import views.AutoAdaptiveRadioButton
import views.AutoAdaptiveRelativeLayout
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils

class BrushLenActivity : BaseBrushInfoActivity() {
    /**
     * Set inside each load path just before setLabel runs; setLabel picks its date format and
     * record map from it, so it must always match the map that was just filled.
     */
    var type: Int = 0
    /**
     * Used only for axis text: getMonthDay in month mode and getWeekResId in week mode.
     */
    val mPresenter: BrushDetailPresenter = BrushDetailPresenter(1)
    private var mDeviceInfo: DeviceInfo? = null
    /**
     * Year mode labels by month, the week, month and unselected day modes by date, and a selected
     * day point by date and time.
     */
    val mYSdf = SimpleDateFormat("yyyy/MM")
    val mWSdf = SimpleDateFormat("yyyy/MM/dd")
    val mDaySdf = SimpleDateFormat("yyyy/MM/dd HH:mm")
    /**
     * Hour-of-day to duration for the last day load; cleared at the start of byDay and refilled
     * from the local map at its end.
     */
    val mDayTableDataMap = LinkedHashMap<Int, Double>()
    /**
     * Hour of day to the longest record in that hour; setLabel reads startTime from it in day
     * mode.
     */
    val mDayDataMap = LinkedHashMap<Int, SycInfoBasic>()
    /**
     * Week, month and year maps are keyed by chart slot index rather than by date; the slot for
     * the newest period is the highest index.
     */
    val mWeekDataMap = LinkedHashMap<Int, SycInfoBasic>()
    val mMonthDataMap = LinkedHashMap<Int, SycInfoBasic>()
    val mYearDataMap = LinkedHashMap<Int, SycInfoBasic>()
    var mDaySource: ArrayList<SycInfoBasic>? = null
    val mViewScale = AutoAdaptiveSizeUtils.getSizeScale(this)
    /**
     * True only after the user taps a chart point; preClick resets it. It decides whether setLabel
     * shows the single record's title and time or the period average header.
     */
    private var mHasDataItemSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_main_brush_len)
        // Looked up once by sn; isShared reads it for every fetch.
        mDeviceInfo = DeviceBindManager.getDeviceInfo(sn)
        findViewById<AutoAdaptiveRadioButton>(R.id.tab_day).isChecked = true
        val scale = AutoAdaptiveSizeUtils.getSizeScale(this)
        // Padding is scaled by the same size factor the adaptive views use, so the plot area keeps
        // its proportions on different screens.
        findViewById<BrushLenVIew>(R.id.dataView).setPadding(
            (130f * scale).toInt(),
            (110f * scale).toInt(),
            (85f * scale).toInt(),
            (75f * scale).toInt()
        )
        findViewById<BrushLenVIew>(R.id.dataView).setNormalSign(120f, 1e6f)
        // The listener remembers the last position and values it handled, so repeated callbacks
        // for the same point do not redo the work.
        findViewById<BrushLenVIew>(R.id.dataView).setOnSelectListener(object : OnSelectListener {
            var mXData = 0
            var mYData = 0
            var mx = 0f
            var my = 0f

            override fun select(x: Float, y: Float, xData: Int, yData: Float) {
                // Any change in position or in the integer part of yData counts as a new
                // selection; a yData change below 1 is ignored.
                if (x != mx || y != my || xData != mXData || yData.toInt() != mYData) {
                    focusTable(true)
                    // Centres the cursor on x and clamps it at 0, e.g. x = 20 with a cursor width
                    // of 100 gives -30, which becomes 0, so the cursor never moves past the left
                    // edge.
                    var targetX = x - findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).width / 2
                    if (targetX < 0) {
                        targetX = 0f
                    }
                    // The negative scroll shifts the cursor layout's content right by targetX
                    // pixels.
                    findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_cusor).scrollTo(-targetX.toInt(), 0)
                    // Must be set before setLabel so that it switches to single-record mode.
                    mHasDataItemSelected = true
                    setLabel(xData, yData.toInt())
                    mx = x
                    my = y
                    mXData = xData
                    mYData = yData.toInt()
                }
            }
        })
        setOnClickListener(findViewById<AutoAdaptiveRadioButton>(R.id.tab_day))
        setOnClickListener(findViewById<AutoAdaptiveRadioButton>(R.id.tab_week))
        setOnClickListener(findViewById<AutoAdaptiveRadioButton>(R.id.bab_month))
        setOnClickListener(findViewById<AutoAdaptiveRadioButton>(R.id.tab_year))
        setOnClickListener(findViewById<ImageView>(R.id.btn_left))
        setOnClickListener(findViewById<ImageView>(R.id.btn_right))
        mDaySource = intent.getParcelableArrayListExtra("data")
        // The first load is always the day view for the inherited time, matching the day tab
        // checked above.
        byDay(time)
    }

    /**
     * Each period load resets the title to the average text first; state is not used by any of the
     * four overrides.
     */
    override fun loadDayData(time: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg)
        byDay(time)
    }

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
     * Highlights the cursor while a point is selected; clearing it also scrolls the cursor back to
     * the left edge.
     */
    fun focusTable(focus: Boolean) {
        if (focus) {
            findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).setBackgroundResource(R.drawable.bg_ddd_round_shape)
        } else {
            findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).background = null
            findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_cusor).scrollTo(0, 0)
        }
    }

    /**
     * yData is split into whole units of 60 and a remainder, e.g. 135 gives 2 and 15. xData must
     * be a key of the map chosen for type, or the non-null assertions throw.
     */
    fun setLabel(xData: Int, yData: Int) {
        // type: 0 = day, 1 = week, 2 = month, 3 = year
        val sdf = if (type == 0) {
            mDaySdf
        } else if (type == 3) {
            mYSdf
        } else {
            mWSdf
        }
        val map = if (type == 0) {
            mDayDataMap.also {
                if (mHasDataItemSelected) {
                    findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.brush_len_time_len)
                } else {
                    findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg)
                }
            }
        } else if (type == 1) {
            mWeekDataMap.also { findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg) }
        } else if (type == 2) {
            mMonthDataMap.also { findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg) }
        } else if (type == 3) {
            mYearDataMap.also { findViewById<AutoAdaptiveSizeTextView>(R.id.selected_item_title_name).setText(R.string.const_avg) }
        } else {
            // Any type outside 0..3 gives no map, so only the number labels are updated.
            null
        }
        val m = yData / 60
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).text = m.toString()
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label3).text = (yData - m * 60).toString()
        // With no selection in day mode, only the date of the record is shown. Day mode with a
        // selection, and other modes with a selection, use the mode's format. Other modes without
        // a selection leave txt_time as setTextDate wrote it.
        if (type == 0 && !mHasDataItemSelected) {
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).text = mWSdf.format(Date(map!![xData]!!.startTime!!))
        } else if (type == 0 || mHasDataItemSelected) {
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).text = sdf.format(Date(map!![xData]!!.startTime!!))
        }
    }

    /**
     * A missing device record counts as not shared.
     */
    private fun isShared(): Boolean = mDeviceInfo?.isShared ?: false

    fun byYear(time: Long) {
        // The dialog only appears if the fetch takes longer than the delay, and is dismissed first
        // thing in the callback whether the fetch failed or not.
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.getting)
        progressDialog.showDelay(500)
        MainTabPresenter.getSycInfosDetailYear(sn, isShared(), time, object : NetCallBack<SycInfoDateResult>() {
            override fun run() {
                progressDialog.dismiss()
                // The chart is rebuilt only when toastError returns false.
                if (!toastError(this@BrushLenActivity)) {
                    type = 3
                    setTextDate(findViewById<TextView>(R.id.indicator_info), findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time), time, true)
                    val calendar = Calendar.getInstance()
                    // The anchor time for the newest slot comes from getCurrentDayTime, not from
                    // time directly.
                    calendar.timeInMillis = getCurrentDayTime(response, time)
                    // Calendar months run 0 to 11, so +1 gives 1 to 12 for the labels and
                    // matching.
                    var next = calendar[Calendar.MONTH] + 1
                    val datax = ArrayList<Int>(12)
                    val datay = ArrayList<String>(12)
                    datax.add(11)
                    val tempMonth = ArrayList<Int>()
                    tempMonth.add(next)
                    // Maps a month number to its slot; the anchor month takes the last slot, 11.
                    val monthMap = LinkedHashMap<Int, Int>().apply { put(next, 11) }
                    datay.add(next.toString())
                    var i = 10
                    // Walks back 11 months, wrapping from 1 to 12. For an anchor in March the
                    // slots 11, 10, 9, 8 get 3, 2, 1, 12, down to 4 at slot 0; after the reversal
                    // datay reads 4, 5, and so on up to 3.
                    while (i >= 0) {
                        datax.add(i)
                        next -= 1
                        if (next == 0) {
                            next = 12
                        }
                        tempMonth.add(next)
                        monthMap[next] = i
                        datay.add(next.toString())
                        i -= 1
                    }
                    datax.reverse()
                    datay.reverse()
                    tempMonth.reverse()
                    val resultMap = linkedMapOf<Int, Double>()
                    val datas = (response as SycInfoDateResult).datas
                    // Records are matched by month number only, so the year is not compared; when
                    // several records share a month, the last one in datas is kept.
                    for (month in tempMonth) {
                        for (sycInfo in datas) {
                            val tempCalendar = Calendar.getInstance()
                            tempCalendar.timeInMillis = sycInfo.startTime!!
                            if (tempCalendar[Calendar.MONTH] + 1 == month) {
                                val monthOf = monthMap[month]!!
                                resultMap[monthOf] = sycInfo.brushingTime!!.toDouble()
                                mYearDataMap[monthOf] = sycInfo
                            }
                        }
                    }
                    val datayPanit = ArrayList<Float>(3)
                    val datayPanitLabel = ArrayList<String>(3)
                    // An empty result gives a zero axis maximum.
                    val mv = if (resultMap.values.isEmpty()) 0.0 else resultMap.values.max()
                    makeLabel(mv.toDouble(), datayPanit, datayPanitLabel)
                    findViewById<BrushLenVIew>(R.id.dataView).clearSelect()
                    findViewById<BrushLenVIew>(R.id.dataView).setSign(datax, datay, datayPanit, datayPanitLabel)
                    findViewById<BrushLenVIew>(R.id.dataView).setData(resultMap)
                    // The loop leaves maxKey at the last key inserted, which is the newest slot
                    // with data because tempMonth runs oldest first. Its value is then replaced
                    // with the average of all slots.
                    var maxKey = -1
                    var maxValue = -1
                    for ((k, v) in resultMap) {
                        maxKey = k
                        maxValue = v.toInt()
                    }
                    if (resultMap.isNotEmpty()) {
                        maxValue = resultMap.values.average().toInt()
                    }
                    // With no data the label is left unchanged.
                    if (maxKey > -1) {
                        setLabel(maxKey, maxValue)
                    }
                }
            }
        })
    }

    fun byMonth(time: Long) {
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.getting)
        progressDialog.showDelay(500)
        MainTabPresenter.getSycInfosDetailMonth(sn, isShared(), time, object : NetCallBack<SycInfoDateResult>() {
            override fun run() {
                progressDialog.dismiss()
                if (!toastError(this@BrushLenActivity)) {
                    type = 2
                    setTextDate(findViewById<TextView>(R.id.indicator_info), findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time), time)
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = getCurrentDayTime(response, time)
                    // This day of the month labels the newest slot, 30, so the window holds 31
                    // days.
                    val day = calendar[Calendar.DAY_OF_MONTH]
                    val datax = ArrayList<Int>(30)
                    val datay = ArrayList<String>(30)
                    datax.add(30)
                    // Days are matched on this text key, so unlike year mode the year also has to
                    // agree.
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val tempDays = ArrayList<String>()
                    tempDays.add(sdf.format(calendar.time))
                    // Maps a date key to its slot, from 30 for the anchor day down to 0.
                    val dayMap = linkedMapOf(sdf.format(calendar.time) to 30)
                    datay.add(mPresenter.getMonthDay(day))
                    var i = 29
                    var offset = 0
                    var em = 1
                    while (i >= 0) {
                        datax.add(i)
                        val tempCalendar = Calendar.getInstance()
                        // Each pass restarts from the anchor and moves back by offset days, -1 to
                        // -30, so month and year boundaries are handled by Calendar.
                        tempCalendar.timeInMillis = getCurrentDayTime(response, time)
                        offset--
                        tempCalendar.add(Calendar.DAY_OF_MONTH, offset)
                        val tday = tempCalendar[Calendar.DAY_OF_MONTH]
                        val str = sdf.format(tempCalendar.time)
                        dayMap[str] = i
                        tempDays.add(sdf.format(tempCalendar.time))
                        // em reaches 7 on every sixth pass, so labels fall on slots 30, 24, 18,
                        // 12, 6 and 0 and the other slots get empty text.
                        em++
                        if (em % 7 == 0) {
                            datay.add(mPresenter.getMonthDay(tday))
                            em = 1
                        } else {
                            datay.add("")
                        }
                        i--
                    }
                    datax.reverse()
                    datay.reverse()
                    tempDays.reverse()
                    val resultMap = linkedMapOf<Int, Double>()
                    val datas = (response as SycInfoDateResult).datas
                    // When several records fall on one date, the last one in datas is kept for
                    // that slot.
                    for (day in tempDays) {
                        for (sycInfo in datas) {
                            val tempCalendar = Calendar.getInstance()
                            tempCalendar.timeInMillis = sycInfo.startTime!!
                            if (sdf.format(tempCalendar.time) == day) {
                                val index = dayMap[day]!!
                                resultMap[index] = sycInfo.brushingTime!!.toDouble()
                                mMonthDataMap[index] = sycInfo
                            }
                        }
                    }
                    val datayPanit = ArrayList<Float>(3)
                    val datayPanitLabel = ArrayList<String>(3)
                    val mv = if (resultMap.values.isEmpty()) 0.0 else resultMap.values.max()
                    makeLabel(mv.toDouble(), datayPanit, datayPanitLabel)
                    findViewById<BrushLenVIew>(R.id.dataView).clearSelect()
                    findViewById<BrushLenVIew>(R.id.dataView).setSign(datax, datay, datayPanit, datayPanitLabel)
                    findViewById<BrushLenVIew>(R.id.dataView).setData(resultMap)
                    // As in year mode, the label uses the newest filled slot with the average over
                    // all slots.
                    var maxKey = -1
                    var maxValue = -1
                    for ((k, v) in resultMap) {
                        maxKey = k
                        maxValue = v.toInt()
                    }
                    if (resultMap.isNotEmpty()) {
                        maxValue = resultMap.values.average().toInt()
                    }
                    if (maxKey > -1) {
                        setLabel(maxKey, maxValue)
                    }
                }
            }
        })
    }

    fun byWeek(time: Long) {
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.getting)
        progressDialog.showDelay(500)
        MainTabPresenter.getSycInfosDetailWeek(sn, isShared(), time, object : NetCallBack<SycInfoDateResult>() {
            override fun run() {
                progressDialog.dismiss()
                if (!toastError(this@BrushLenActivity)) {
                    type = 1
                    setTextDate(findViewById<TextView>(R.id.indicator_info), findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time), time)
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = getCurrentDayTime(response, time)
                    // DAY_OF_WEEK runs from 1 to 7; the anchor weekday takes slot 6.
                    var day = calendar[Calendar.DAY_OF_WEEK]
                    val tempDays = ArrayList<Int>()
                    tempDays.add(day)
                    val datax = ArrayList<Int>(7)
                    val datay = ArrayList<String>(7)
                    datax.add(6)
                    datay.add(getString(mPresenter.getWeekResId(day)))
                    var i = 5
                    // Steps back six weekdays, wrapping from 1 to 7. An anchor of 4 gives 4, 3, 2,
                    // 1, 7, 6, 5, and after the reversal slots 0 to 6 hold 5, 6, 7, 1, 2, 3, 4.
                    while (i >= 0) {
                        day -= 1
                        if (day == 0) {
                            day = 7
                        }
                        tempDays.add(day)
                        datax.add(i)
                        datay.add(getString(mPresenter.getWeekResId(day)))
                        i--
                    }
                    datax.reverse()
                    datay.reverse()
                    tempDays.reverse()
                    val resultMap = linkedMapOf<Int, Double>()
                    val datas = (response as SycInfoDateResult).datas
                    // Only the week map is cleared here, so slots with no record in this load have
                    // no entry.
                    mWeekDataMap.clear()
                    // Both lists were reversed, so position index in tempDays lines up with
                    // datax[index]. Records are matched by weekday only.
                    for ((index, value) in tempDays.withIndex()) {
                        for (sycInfo in datas) {
                            val tempCalendar = Calendar.getInstance()
                            tempCalendar.timeInMillis = sycInfo.startTime!!
                            if (tempCalendar[Calendar.DAY_OF_WEEK] == value) {
                                val weekIndex = datax[index]
                                resultMap[weekIndex] = sycInfo.brushingTime!!.toDouble()
                                mWeekDataMap[weekIndex] = sycInfo
                            }
                        }
                    }
                    val mv = if (resultMap.values.isEmpty()) 0.0 else resultMap.values.max()
                    val datayPanit = ArrayList<Float>(3)
                    val datayPanitLabel = ArrayList<String>(3)
                    makeLabel(mv.toDouble(), datayPanit, datayPanitLabel)
                    findViewById<BrushLenVIew>(R.id.dataView).clearSelect()
                    findViewById<BrushLenVIew>(R.id.dataView).setSign(datax, datay, datayPanit, datayPanitLabel)
                    findViewById<BrushLenVIew>(R.id.dataView).setData(resultMap)
                    var maxKey = -1
                    var maxValue = -1
                    for ((k, v) in resultMap) {
                        maxKey = k
                        maxValue = v.toInt()
                    }
                    if (resultMap.isNotEmpty()) {
                        maxValue = resultMap.values.average().toInt()
                    }
                    if (maxKey > -1) {
                        setLabel(maxKey, maxValue)
                    }
                }
            }
        })
    }

    fun byDay(time: Long) {
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.getting)
        progressDialog.showDelay(500)
        // The day endpoint returns a list of lists; only the first inner list is charted, and an
        // empty or missing response charts an empty day.
        MainTabPresenter.getSycInfosDetailDay(sn, isShared(), time, object : NetCallBack<SycInfoBasicResult>() {
            override fun run() {
                progressDialog.dismiss()
                if (!toastError(this@BrushLenActivity)) {
                    val list = response?.datas
                    byDay(time, if (list.isNullOrEmpty()) ArrayList() else list[0])
                }
            }
        })
    }

    /**
     * Builds the day chart from an already fetched list with no network call. The x axis spans
     * hours 0 to 24 in 6-hour ticks.
     */
    fun byDay(time: Long, list: List<SycInfoBasic>) {
        type = 0
        val datax = ArrayList<Int>(4)
        datax.add(0)
        datax.add(6)
        datax.add(12)
        datax.add(18)
        datax.add(24)
        val datay = ArrayList<String>(4)
        datay.add("0h")
        datay.add("6h")
        datay.add("12h")
        datay.add("18h")
        datay.add("24h")
        mDayTableDataMap.clear()
        mDayDataMap.clear()
        val dayTableDataMap = linkedMapOf<Int, Double>()
        if (mDayTableDataMap.isEmpty()) {
            // keep only the longest brushing of each hour
            val hourMap = list.groupBy { Date(it.startTime!!).hours }
            for ((hour, items) in hourMap) {
                // A null brushingTime counts as 0 when picking the longest record and when
                // charting.
                val longest = items.maxByOrNull { it.brushingTime ?: 0L }
                if (longest != null) {
                    mDayDataMap[hour] = longest
                    dayTableDataMap[hour] = longest.brushingTime?.toDouble() ?: 0.0
                }
            }
        }
        val datayPanit = ArrayList<Float>(3)
        val datayPanitLabel = ArrayList<String>(3)
        var mv = 0.0
        if (dayTableDataMap.isNotEmpty()) {
            mv = dayTableDataMap.values.max()
        }
        makeLabel(mv, datayPanit, datayPanitLabel)
        findViewById<BrushLenVIew>(R.id.dataView).clearSelect()
        findViewById<BrushLenVIew>(R.id.dataView).setSign(datax, datay, datayPanit, datayPanitLabel)
        findViewById<BrushLenVIew>(R.id.dataView).setData(dayTableDataMap)
        // The label goes at the first hour key, in the order hours first appear in list. The value
        // is the integer average over every record, not only the longest per hour, e.g. 100, 120
        // and 140 give 120. A non-empty map means list is non-empty, so the division cannot be by
        // zero.
        if (dayTableDataMap.size > 0) {
            val first = dayTableDataMap.entries.iterator().next()
            val total = list.sumOf { it.brushingTime ?: 0L }
            val avg = total / list.size
            setLabel(first.key, avg.toInt())
        }
        mDayTableDataMap.clear()
        mDayTableDataMap.putAll(dayTableDataMap)
        // The header shows the date only, and lastTime records which day is now shown.
        findViewById<TextView>(R.id.indicator_info).text = mWSdf.format(Date(time))
        lastTime = time
    }

    /**
     * Fills three y ticks: 0, half the axis ceiling and the ceiling, which FormatUtils.formatValue
     * derives from the largest value and 30.0. Each tick value is multiplied by 60000, i.e. passed
     * to formatHM as that many minutes in milliseconds. The centre is truncated, so a ceiling of
     * 45 gives a centre label for 22.
     */
    fun makeLabel(mv: Double, datay: ArrayList<Float>, datayLabel: ArrayList<String>) {
        val mvMax = FormatUtils.formatValue(mv, 30.0)
        val mvCenter = mvMax / 2
        datay.add(0f)
        datay.add(mvCenter.toFloat())
        datay.add(mvMax.toFloat())
        datayLabel.add("0h")
        datayLabel.add(DateUtils.formatHM(mvCenter.toLong() * 60000))
        datayLabel.add(DateUtils.formatHM(mvMax.toLong() * 60000))
    }

    /**
     * Runs on tab and arrow clicks to drop the point selection and the cursor highlight before the
     * next load, so setLabel returns to showing the average.
     */
    override fun preClick(v: View) {
        mHasDataItemSelected = false
        focusTable(false)
    }
}
