/*
 * Shows one device's brushing-interval history as a chart, with a day, week, month or year range.
 * Each range method requests records through MainTabPresenter. It turns them into maps from chart
 * slot to milliseconds, builds the axis with makeYData and pushes both to the BrushLenVIew. It
 * then writes an hours-and-minutes readout through setLabel. setLabel reads the shared type field
 * and the per-range record maps, so a range method must set type and fill its map before calling
 * it; chart taps move a cursor overlay, and preClick clears that selection.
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

/**
 * Reads sn, time, lastDataTime, isFirstData, isShowHomeCardData and lastTime from
 * BaseBrushInfoActivity; here time is the day the screen opened on, while the load methods receive
 * the period being shown.
 */
class BrushDisActivity : BaseBrushInfoActivity() { //刷牙距离

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_main_brush_dis)
        // mDeviceInfo has to be set before the first request, because isShared() reads it when
        // byDay builds its query.
        mDeviceInfo = DeviceBindManager.getDeviceInfo(sn)

        val tab = findViewById<AutoAdaptiveRadioButton>(R.id.tab_day)
        tab.setChecked(true)
        val sizeScale = AutoAdaptiveSizeUtils.getSizeScale(this)
        // The padding is scaled by the screen size factor, so the plot area keeps the same share
        // of the view on every density.
        this.findViewById<BrushLenVIew>(R.id.dataView).setPadding(
            (130 * sizeScale).toInt(),
            (110 * sizeScale).toInt(),
            (85 * sizeScale).toInt(),
            (75 * sizeScale).toInt()
        )
        // The 24-hour span is given in milliseconds, the same unit as the interval values passed
        // to setData.
        this.findViewById<BrushLenVIew>(R.id.dataView).setNormalSign(0f, 24 * 3600f * 1000)
        this.findViewById<BrushLenVIew>(R.id.dataView).setOnSelectListener(
            object : OnSelectListener {
                var mx = 0f
                var my = 0f
                var mXData = 0
                var mYData = 0
                override fun select(x: Float, y: Float, xData: Int, yData: Float) {
                    // A repeated callback for the same point and value is ignored, so the cursor
                    // and label are not redrawn for a tap that changes nothing.
                    if (x == mx && y == my && xData == mXData && yData.toInt() == mYData) {
                        //选择一样的项
                        return
                    }
                    // The flag is set before setLabel so that, in the day range, setLabel shows
                    // the per-interval title instead of the last-distance title.
                    mHasDataItemSelected = true
                    // f is the scroll that centres the cursor on the tapped x; a point closer to
                    // the left edge than half the cursor width clamps to 0 so the cursor stays
                    // inside the layout.
                    val f = x - findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).width / 2
                    // scrollTo takes the negated offset because a negative scroll moves the
                    // overlay content to the right.
                    findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_cusor).scrollTo(
                        if (f < 0) 0 else -f.toInt(),
                        0
                    )
                    setLabel(xData, yData.toLong())
                    mx = x
                    my = y
                    mXData = xData
                    // Only the integer part of yData is kept for the duplicate check, so two
                    // values that differ below one millisecond count as the same selection.
                    mYData = yData.toInt()
                    focusTable(true)
                }
            })
        val lastDay = findViewById<AutoAdaptiveRadioButton>(R.id.tab_day)
        setOnClickListener(lastDay)
        val mWeek = findViewById<AutoAdaptiveRadioButton>(R.id.tab_week)
        setOnClickListener(mWeek)
        val mMonth = findViewById<AutoAdaptiveRadioButton>(R.id.bab_month)
        setOnClickListener(mMonth)
        val mYear = findViewById<AutoAdaptiveRadioButton>(R.id.tab_year)
        setOnClickListener(mYear)
        val mBtnLeft = findViewById<ImageView>(R.id.btn_left)
        setOnClickListener(mBtnLeft)
        val mBtnRigth = findViewById<ImageView>(R.id.btn_right)
        setOnClickListener(mBtnRigth)
        // Starts with no highlighted cursor, and then loads the opening day with initDayData set
        // so the readout comes from the intent data.
        focusTable(false)
        byDay(time, true)
    }

    override fun loadDayData(time: Long, state: Int) {
        // The title is set before the request, and byDay's overload may change it again through
        // setLabel once data arrives.
        findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.home_item_brush_dislast)
        byDay(time)
    }

    override fun loadWeekData(time: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.const_avg)
        byWeek(time)
    }

    override fun loadMonthData(time: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.const_avg)
        byMonth(time)
    }

    override fun loadYearData(time: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.const_avg)
        byYear(time)
    }

    /**
     * true highlights the cursor box; false removes the background and scrolls the overlay back to
     * its origin, undoing the offset set by the select listener.
     */
    fun focusTable(focus: Boolean) {
        if (focus) {
            findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).setBackgroundResource(R.drawable.bg_ddd_round_shape)
        } else {
            findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).setBackgroundDrawable(null)
            findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_cusor).scrollTo(0, 0)
        }
    }

    /**
     * Writes the readout for a chart slot: it sets the title for the current type and splits yData
     * (milliseconds) into whole hours and leftover minutes. Only the day range also prints a
     * timestamp, taken from the record stored under xData in mDayDataMap, so in that range xData
     * must be a key there with a non-null startTime.
     */
    fun setLabel(xData: Int, yData: Long) {
        // The day range uses date plus time, the year range uses year-month, and the week and
        // month ranges use a plain date.
        val sdf =
            if (type == 0)
                mDaySdf
            else
                if (type == 3) {
                    mYSdf
                } else {
                    mWSdf
                }
        var dataSource: LinkedHashMap<Int, SycInfoBasic>? = null
        if (type == 0) {
            dataSource = mDayDataMap
            if (mHasDataItemSelected) {
                findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.interval)
            } else {
                findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.home_item_brush_dislast)
            }
        } else if (type == 1) {
            dataSource = mWeekDataMap
            findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.const_avg)
        } else if (type == 2) {
            dataSource = mMonthDataMap
            findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.const_avg)
        } else if (type == 3) {
            dataSource = mYearDataMap
            findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.const_avg)
        }

        // Example: yData = 5,400,000 ms gives hour = 1 and minute = 90 - 60 = 30; values are
        // truncated, never rounded.
        val hour = yData / 1000 / 3600
        val minute = yData / 1000 / 60 - hour * 60
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).text = hour.toString()
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label3).text = minute.toString()
        if (type == 0) {
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).text =
                sdf.format(Date(dataSource!![xData]!!.startTime!!)).toString()
        }
    }

    /**
     * Shown when a day has no records, or when the caller asks for no label; it prints zero hours
     * and minutes with the requested day's date.
     */
    private fun setNoDataLabel(time: Long) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).setText("0")
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label3).setText("0")
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).setText(
            mDaySdf.format(
                Date(time)
            )
        )
    }

    //================== 按日 ========================
    fun byDay(time: Long, initDayData: Boolean = false) {
        // The dialog is dismissed in the callback whether or not the request failed, and
        // showDelay(500) is asked for before the request is sent.
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.getting)
        progressDialog.showDelay(500)
        MainTabPresenter.getSycInfosDetailDay(
            sn, isShared(), time,
            object : NetCallBack<SycInfoBasicResult>() {
                override fun run() {
                    progressDialog.dismiss()
                    if (!toastError(this@BrushDisActivity)) {
                        val datas = response?.datas
                        // The result holds lists of records, and only the first list is used; an
                        // empty or missing result draws an empty day.
                        var data = if (datas.isNullOrEmpty()) ArrayList<SycInfoBasic>() else datas[0]
                        // On the opening load the label is suppressed here, because the block
                        // below writes it from the intent data instead.
                        byDay(time, data, !initDayData)
                    }
                    // This block runs even when toastError reported a failure, so the opening
                    // readout still appears without network data.
                    if (initDayData) {
                        // The "data" extra supplies the day's records handed over by the opening
                        // screen, and it is stored in mDaySource.
                        mDaySource = intent.getParcelableArrayListExtra<SycInfoBasic>("data")
                        // With home-card data the first record's stored interval is used as is;
                        // otherwise getDayInterval works it out, and with an empty list it relies
                        // on lastDataTime being non-null.
                        val interval = if (isShowHomeCardData) mDaySource?.firstOrNull()?.createTimeInterval ?: 0L else getDayInterval(mDaySource ?: ArrayList(), 0)
                        val seconds = interval / 1000
                        val hour = seconds / 3600
                        // Example: an interval of 5,430,000 ms is 5,430 s, which gives hour 1 and
                        // minute (5430 - 3600) / 60 = 30.
                        val minute = (seconds - 3600 * hour) / 60
                        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label1).text = hour.toString()
                        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_label3).text = minute.toString()
                        // The date shown is the activity's own time, not the callback's parameter,
                        // which is the same value only on the opening load.
                        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).text = mDayLabelSdf.format(Date(this@BrushDisActivity.time))
                    }
                }
            })
    }

    val mDaySdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
    val mDayLabelSdf = SimpleDateFormat("yyyy-MM-dd")
    var mDaySource: ArrayList<SycInfoBasic>? = null

    /**
     * Gives the interval for record idx in milliseconds. With no records it is the time elapsed
     * since lastDataTime. When isFirstData is set it is the time elapsed since that record's
     * startTime. Otherwise it is the record's stored createTimeInterval, or 0 when that is null.
     */
    fun getDayInterval(dataResponse: List<SycInfoBasic>?, idx: Int): Long{
        return if (dataResponse.isNullOrEmpty()) {
            System.currentTimeMillis() - lastDataTime!!
        } else {
            if (isFirstData) {
                System.currentTimeMillis() - dataResponse[idx].startTime!!
            } else {
                dataResponse[idx].createTimeInterval ?: 0L
            }
        }
    }

    /**
     * Decides which day title setLabel shows; it is set by a chart tap and cleared by preClick.
     */
    private var mHasDataItemSelected: Boolean = false
    /**
     * Draws one day as hourly slots. Records are grouped by their local start hour, and each hour
     * is plotted at the largest interval found in it. The method also saves the chart values in
     * mDayTableDataMap and sets type, lastTime and the indicator date.
     */
    fun byDay(time: Long, list: List<SycInfoBasic>, isShowLabel:Boolean = true,) {
        // type must be 0 before setLabel runs below, or setLabel would read the wrong map and skip
        // the timestamp.
        type = 0
        // Five x ticks cover 0–24 h; the list capacity is only an initial size, so adding five
        // items is fine.
        val datax = ArrayList<Int>(4)
        datax.add(0)
        datax.add(6)
        datax.add(12)
        datax.add(18)
        datax.add(24)
        val dataXLabel = ArrayList<String>(4)
        dataXLabel.add("0h")
        dataXLabel.add("6h")
        dataXLabel.add("12h")
        dataXLabel.add("18h")
        dataXLabel.add("24h")
        mDayTableDataMap.clear()
        mDayDataMap.clear()
        val dayDataTableMap = LinkedHashMap<Int, Double>()
        if (mDayTableDataMap.isEmpty()) {

            // Both days are truncated to midnight so the check compares calendar days, not
            // instants.
            if(list.isNotEmpty() && isFirstData) {
                var currentCal = Calendar.getInstance()
                currentCal.timeInMillis = time
                currentCal.set(Calendar.MILLISECOND, 0)
                currentCal.set(Calendar.SECOND, 0)
                currentCal.set(Calendar.MINUTE, 0)
                currentCal.set(Calendar.HOUR_OF_DAY, 0)
                var now = Calendar.getInstance()
                now.timeInMillis = this.time
                now.set(Calendar.MILLISECOND, 0)
                now.set(Calendar.SECOND, 0)
                now.set(Calendar.MINUTE, 0)
                now.set(Calendar.HOUR_OF_DAY, 0)
                // When the shown day is the opening day, the newest record is rewritten in place
                // with the time elapsed since it started, so today's last bar keeps growing.
                if (currentCal.time == now.time) {
                    list[list.size - 1].createTimeInterval = getDayInterval(list, list.size - 1)
                }
            }

            val temMap = LinkedHashMap<Int, ArrayList<SycInfoBasic>>()
            for (value in list) {
                // Date.hours uses the device time zone, so the slot is the local start hour from 0
                // to 23.
                val hour = Date(value.startTime!!).hours
                var mutableDataList = temMap.get(hour)
                if (mutableDataList == null) {
                    mutableDataList = ArrayList<SycInfoBasic>()
                    temMap.put(hour, mutableDataList)
                }
                mutableDataList.add(value)
            }
            for (entry in temMap.entries) {
                val size = entry.value.size
                // A null interval counts as 0, so an hour whose records all lack intervals still
                // gets a slot with value 0.
                val max = entry.value.maxOf { it.createTimeInterval ?: 0L }
                // the last record of the hour carries the longest interval of that hour
                val last = entry.value.last()
                last.createTimeInterval = max
                // The grouping map keeps the hours in the order they first appear in the list, so
                // the chart and record maps follow the server's order, not the clock.
                mDayDataMap[entry.key] = last
                dayDataTableMap[entry.key] = max.toDouble()
            }
        }
        // With no records the axis is built from 0, and makeYData decides the top value.
        val maxData = if (dayDataTableMap.isEmpty()) 0.0 else dayDataTableMap.values.max()
        val dataYLabel = ArrayList<Float>(3)
        val dataYLabelText = ArrayList<String>(3)
        makeYData(maxData, dataYLabel, dataYLabelText)
        this.findViewById<BrushLenVIew>(R.id.dataView).clearSelect()
        this.findViewById<BrushLenVIew>(R.id.dataView)
            .setSign(datax, dataXLabel, dataYLabel, dataYLabelText)
        this.findViewById<BrushLenVIew>(R.id.dataView).setData(dayDataTableMap)
        if (dayDataTableMap.isNotEmpty() && isShowLabel) {
            val first = dayDataTableMap.entries.first()
            // The first hour in map order is labelled; only when the shown day is exactly the
            // activity's time and isFirstData is set does it show the time elapsed since that
            // moment instead of the stored value.
            setLabel(first.key, if (time == this.time && isFirstData) System.currentTimeMillis() - this.time else first.value.toLong())
        } else {
            setNoDataLabel(time)
        }
        mDayTableDataMap.clear()
        // mDayTableDataMap is refilled from the local map, so it always matches what was just
        // drawn.
        mDayTableDataMap.putAll(dayDataTableMap)
        findViewById<TextView>(R.id.indicator_info)
            .setText(mWSdf.format(Date(time)).toString())

        lastTime = time
    }

    val mYearDataMap = LinkedHashMap<Int, SycInfoBasic>()

    /**
     * Draws twelve monthly slots ending with the month of the reference date from
     * getCurrentDayTime. Each slot gets a record's interval when the month number matches, and the
     * readout shows the average of the filled slots.
     */
    fun byYear(time: Long) {
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.getting)
        progressDialog.showDelay(500)
        MainTabPresenter.getSycInfosDetailYear(sn, isShared(), time,
            object : NetCallBack<SycInfoDateResult>() {
                override fun run() {
                    progressDialog.dismiss()
                    if (!toastError(this@BrushDisActivity)) {
                        type = 3
                        // The trailing true is passed to setTextDate only by the year range.
                        setTextDate(
                            findViewById<TextView>(R.id.indicator_info),
                            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time),
                            time,
                            true
                        )
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = getCurrentDayTime(response, time)
                        // Calendar.MONTH is zero-based, so 1 is added to get 1–12 and to match the
                        // labels.
                        var currentMonth = calendar[Calendar.MONTH] + 1
                        val dayTable = ArrayList<Int>(12)
                        val dayTableLabel = ArrayList<String>(12)
                        dayTable.add(11)
                        val date = ArrayList<Int>()
                        date.add(currentMonth)
                        val days = LinkedHashMap<Int, Int>()
                        days[currentMonth] = 11
                        dayTableLabel.add(currentMonth.toString())
                        // Steps back one month per slot and wraps 1 to 12. Example: for March,
                        // slots 11..0 get months 3, 2, 1, 12, 11 … 4.
                        for (i in 10 downTo 0) {
                            dayTable.add(i)
                            currentMonth--
                            if (currentMonth == 0) {
                                currentMonth = 12
                            }
                            date.add(currentMonth)
                            days[currentMonth] = i
                            dayTableLabel.add(currentMonth.toString())
                        }

                        // Reversing puts the oldest month first, so after it slots run 0..11 and
                        // labels read 4 … 12, 1, 2, 3 in the March example.
                        dayTable.reverse()
                        dayTableLabel.reverse()
                        date.reverse()

                        val weekDataMap = LinkedHashMap<Int, Double>()
                        val datas = (response as SycInfoDateResult).datas
                        // Matching uses the month number alone, and when several records share a
                        // month, the later one in the response overwrites the slot.
                        for (value in date) {
                            for (responseData in datas) {
                                calendar.timeInMillis = responseData.startTime!!
                                val month = calendar.get(Calendar.MONTH) + 1
                                if (month == value) {
                                    val day = days[value]!!
                                    weekDataMap[day] = (responseData.createTimeInterval ?: 0L).toDouble()
                                    mYearDataMap[day] = responseData
                                }
                            }
                        }
                        val maxData = if (weekDataMap.isEmpty()) 0.0 else weekDataMap.values.max()
                        val dataYLabel = ArrayList<Float>(3)
                        val dataYLabelText = ArrayList<String>(3)
                        makeYData(maxData, dataYLabel, dataYLabelText)
                        this@BrushDisActivity.findViewById<BrushLenVIew>(R.id.dataView)
                            .clearSelect()
                        findViewById<BrushLenVIew>(R.id.dataView).setSign(
                            dayTable,
                            dayTableLabel,
                            dataYLabel,
                            dataYLabelText
                        )
                        findViewById<BrushLenVIew>(R.id.dataView).setData(weekDataMap)

                        // The loop keeps the last key in month order, which is the newest month
                        // with data, while yData is then replaced by the average of all filled
                        // slots.
                        var xData = -1
                        var yData = 0L
                        for (entry in weekDataMap.entries) {
                            xData = entry.key
                            yData = entry.value.toLong()
                        }
                        if (weekDataMap.isNotEmpty()) {
                            yData = weekDataMap.values.average().toLong()
                        }
                        // The label is written only if at least one slot has data, so an empty
                        // year leaves the previous readout.
                        if (xData > -1) {
                            setLabel(xData, yData)
                        }
                    }
                }
            })
    }

    val mMonthDataMap = LinkedHashMap<Int, SycInfoBasic>()
    /**
     * Draws 31 daily slots ending at the reference date, matched to records by exact "yyyy-MM-dd"
     * date. The readout shows the average interval of the filled days.
     */
    fun byMonth(time: Long) {
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.getting)
        progressDialog.showDelay(500)
        MainTabPresenter.getSycInfosDetailMonth(sn, isShared(), time,
            object : NetCallBack<SycInfoDateResult>() {
                override fun run() {
                    progressDialog.dismiss()
                    if (!toastError(this@BrushDisActivity)) {
                        type = 2
                        setTextDate(
                            findViewById<TextView>(R.id.indicator_info),
                            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time),
                            time
                        )
                        var calendar = Calendar.getInstance()
                        calendar.timeInMillis = getCurrentDayTime(response, time)
                        var currentDay = calendar.get(Calendar.DAY_OF_MONTH)
                        val dayTable = ArrayList<Int>(30)
                        val dayTableLabel = ArrayList<String>(30)
                        dayTable.add(30)
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                        val date = ArrayList<String>()
                        date.add(simpleDateFormat.format(calendar.time))
                        val days = LinkedHashMap<String, Int>()
                        // days maps each date string to its slot, and the reference date takes the
                        // last slot, 30.
                        days.put(simpleDateFormat.format(calendar.time), 30)
                        dayTableLabel.add(mPresenter.getMonthDay(currentDay))
                        var j = 1
                        var k = 0
                        for (i in 29 downTo 0) {
                            dayTable.add(i)
                            calendar = Calendar.getInstance()
                            // The calendar is rebuilt from the reference date each pass and offset
                            // by k, which goes from -1 to -30, so slot i is 30 - i days earlier.
                            calendar.timeInMillis = getCurrentDayTime(response, time)
                            k--
                            calendar.add(Calendar.DAY_OF_MONTH, k)
                            currentDay = calendar.get(Calendar.DAY_OF_MONTH)
                            val currentDate = simpleDateFormat.format(calendar.time)
                            days.put(currentDate, i)
                            date.add(currentDate)
                            // j counts up from 1 and resets at 7, so a day number appears every
                            // six days: offsets 0, -6, -12, -18, -24 and -30 are labelled, and the
                            // rest stay blank.
                            if (++j % 7 == 0) {
                                dayTableLabel.add(mPresenter.getMonthDay(currentDay))
                                j = 1
                            } else {
                                dayTableLabel.add("")
                            }

                        }
                        dayTable.reverse()
                        dayTableLabel.reverse()
                        date.reverse()

                        val weekDataMap = LinkedHashMap<Int, Double>()
                        val datas = (response as SycInfoDateResult).datas
                        for (value in date) {
                            for (responseData in datas) {
                                calendar.timeInMillis = responseData.startTime!!
                                // Matching by formatted date also compares the year and month,
                                // unlike the week and year ranges.
                                if (simpleDateFormat.format(calendar.time) == value) {
                                    val day = days[value]!!
                                    weekDataMap[day] = (responseData.createTimeInterval ?: 0L).toDouble()
                                    mMonthDataMap[day] = responseData
                                }
                            }
                        }
                        val maxData = if (weekDataMap.isEmpty()) 0.0 else weekDataMap.values.max()
                        val dataYLabel = ArrayList<Float>(3)
                        val dataYLabelText = ArrayList<String>(3)
                        makeYData(maxData, dataYLabel, dataYLabelText)
                        this@BrushDisActivity.findViewById<BrushLenVIew>(R.id.dataView)
                            .clearSelect()
                        findViewById<BrushLenVIew>(R.id.dataView).setSign(
                            dayTable,
                            dayTableLabel,
                            dataYLabel,
                            dataYLabelText
                        )
                        findViewById<BrushLenVIew>(R.id.dataView).setData(weekDataMap)
                        var xData = -1
                        // Here the average is cut to Int milliseconds before being passed to
                        // setLabel as a Long.
                        var yData = 0
                        for (entry in weekDataMap.entries) {
                            xData = entry.key
                            yData = entry.value.toInt()
                        }
                        if (weekDataMap.isNotEmpty()) {
                            yData = weekDataMap.values.average().toInt()
                        }
                        if (xData > -1) {
                            setLabel(xData, yData.toLong())
                        }
                    }
                }
            })
    }

    val mWeekDataMap = LinkedHashMap<Int, SycInfoBasic>()
    /**
     * Draws seven weekday slots ending with the reference date's weekday. Records are matched by
     * Calendar.DAY_OF_WEEK alone, where 1 is Sunday and 7 is Saturday, and later records overwrite
     * earlier ones in the same slot.
     */
    fun byWeek(time: Long) {
        val progressDialog = CProgressDialog(this)
        progressDialog.setMessage(R.string.getting)
        progressDialog.showDelay(500)
        MainTabPresenter.getSycInfosDetailWeek(sn, isShared(), time,
            object : NetCallBack<SycInfoDateResult>() {
                override fun run() {
                    progressDialog.dismiss()
                    if (!toastError(this@BrushDisActivity)) {
                        type = 1
                        setTextDate(
                            findViewById<TextView>(R.id.indicator_info),
                            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time),
                            time
                        )
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = getCurrentDayTime(response, time)
                        val day = calendar[Calendar.DAY_OF_WEEK]
                        val dayTable = ArrayList<Int>()
                        dayTable.add(day)
                        val dayTableLabel = ArrayList<Int>(7)
                        val dayTableText = ArrayList<String>(7)
                        dayTableLabel.add(6)
                        dayTableText.add(getString(mPresenter.getWeekResId(day)))
                        var currentDay = day
                        // Steps back one weekday per slot and wraps 0 to 7. Example: for Wednesday
                        // (4), the weekdays before the reverse are 4, 3, 2, 1, 7, 6, 5.
                        for (i in 5 downTo 0) {
                            currentDay--
                            if (currentDay == 0) currentDay = 7
                            dayTable.add(currentDay)
                            dayTableLabel.add(i)
                            dayTableText.add(getString(mPresenter.getWeekResId(currentDay)))
                        }
                        // After the reverse, slot 0 is the oldest weekday and slot 6 is the
                        // reference day, and the three lists stay aligned by index.
                        dayTableLabel.reverse()
                        dayTableText.reverse()
                        dayTable.reverse()
                        val weekDataMap = LinkedHashMap<Int, Double>()
                        val datas = (response as SycInfoDateResult).datas
                        // Only this range clears its record map before refilling it, so no stale
                        // weekday records remain.
                        mWeekDataMap.clear()
                        for (value in dayTable.withIndex()) {
                            for (responseData in datas) {
                                calendar.timeInMillis = responseData.startTime!!
                                if (calendar.get(Calendar.DAY_OF_WEEK) == value.value) {
                                    // The chart key is the slot from dayTableLabel at the same
                                    // index, not the weekday number.
                                    weekDataMap[dayTableLabel[value.index]] =
                                        (responseData.createTimeInterval ?: 0L).toDouble()
                                    mWeekDataMap[dayTableLabel[value.index]] = responseData
                                }
                            }
                        }
                        val maxData = if (weekDataMap.isEmpty()) 0.0 else weekDataMap.values.max()
                        val dataYLabel = ArrayList<Float>(3)
                        val dataYLabelText = ArrayList<String>(3)
                        makeYData(maxData, dataYLabel, dataYLabelText)
                        this@BrushDisActivity.findViewById<BrushLenVIew>(R.id.dataView)
                            .clearSelect()
                        findViewById<BrushLenVIew>(R.id.dataView).setSign(
                            dayTableLabel,
                            dayTableText,
                            dataYLabel,
                            dataYLabelText
                        )
                        findViewById<BrushLenVIew>(R.id.dataView).setData(weekDataMap)

                        var xData = -1
                        var yData = 0
                        for (entry in weekDataMap.entries) {
                            xData = entry.key
                            yData = entry.value.toInt()
                        }
                        if (weekDataMap.isNotEmpty()) {
                            yData = weekDataMap.values.average().toInt()
                        }
                        if (xData > -1) {
                            setLabel(xData, yData.toLong())
                        }
                    }
                }
            })
    }


    private var mDeviceInfo: DeviceInfo? = null
    val mPresenter = BrushDetailPresenter(1)
    val mYSdf = SimpleDateFormat("yyyy-MM")
    val mWSdf = SimpleDateFormat("yyyy-MM-dd")
    var type: Int = 0 //0:day,1 week, 2 month, 3 year
    val mViewScale = AutoAdaptiveSizeUtils.getSizeScale(this)
    /**
     * Builds a three-tick y axis for values in milliseconds. The maximum is passed to
     * FormatUtils.formatValue with an 8-hour figure (28,800,000 ms), and the result is the top
     * tick. The ticks are 0, half the top and the top, labelled in whole hours with the fraction
     * dropped. Example: a top of 28,800,000 gives 0h, 4h and 8h.
     */
    fun makeYData(
        mv: Double,
        datay: ArrayList<Float>,
        datayLabel: ArrayList<String>
    ) {
        val mv = FormatUtils.formatValue(mv, 8 * 3600.0 * 1000 * 1)
        val mvh = mv / 2
        datay.add(0f)
        datay.add(mvh.toFloat())
        datay.add(mv.toFloat())

        datayLabel.add("0h")
        datayLabel.add("${(mvh / (3600 * 1000)).toInt()}h")
        datayLabel.add("${(mv / (3600 * 1000)).toInt()}h")
    }

    /**
     * Clears the cursor and the selection flag, so the next label in the day range shows the
     * last-distance title again.
     */
    override fun preClick(v: View) {
        focusTable(false)
        mHasDataItemSelected = false
    }

    /**
     * With no device info found for sn, requests are made as not shared.
     */
    private fun isShared(): Boolean  = mDeviceInfo?.isShared ?: false
    /**
     * Holds, for each hour of the drawn day, the record used by setLabel to print its start time;
     * byDay clears and refills it on every draw.
     */
    val mDayDataMap = LinkedHashMap<Int, SycInfoBasic>()
    private var mDayTime = 0L
    val mDayTableDataMap = LinkedHashMap<Int, Double>()
}
