/*
 * Shows a toothbrush's brushing-coverage chart for the device `sn` in day, week, month or year
 * views. Each load method asks MainTabPresenter for records, builds x-axis slots and labels, puts
 * each record's coverage into its slot on CoverDataVIew, and stores the record per slot in the map
 * for that view. `type` marks which view the last successful load drew, and setLabel uses it to
 * pick the map and date format when a point is shown or tapped. The day view chains a second
 * request into mCoverListData, which the tap listener matches by startTime to draw the per-tooth
 * area icons. preClick clears the selection state and hides the table and cursor.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.manager.ResultCallBack
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.SycInfoBasic
import com.mellavel.toothbrush_O1.pojo.SycInfoBasicResult
import com.mellavel.toothbrush_O1.pojo.SycInfoDateResult
import com.mellavel.toothbrush_O1.pojo.result.BrushCoverInfoResult
import com.mellavel.toothbrush_O1.pojo.result.BrushCoverInfoResult.BrushCoverInfo
import com.mellavel.toothbrush_O1.presenter.MainTabPresenter
import com.mellavel.toothbrush_O1.services.NetCallBack
import com.mellavel.toothbrush_O1.services.presenter.BrushDetailPresenter
import com.mellavel.toothbrush_O1.widgets.CProgressDialog
import com.mellavel.toothbrush_O1.widgets.CoverDataVIew
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import views.AutoAdaptiveLinearLayout
import views.AutoAdaptiveRadioButton
import views.AutoAdaptiveRelativeLayout
import views.AutoAdaptiveSizeTextView
import views.AutoAdaptiveSizeUtils

/**
 * Uses sn, time, lastTime, setTextDate, getCurrentDayTime and setOnClickListener without declaring
 * them here; loadDayData to loadYearData and preClick are overrides of the base class.
 */
class CoverDataActivity : BaseBrushInfoActivity() {
    /**
     * Filled in onCreate from the intent's "data" parcelable list extra.
     */
    var mDaySource: java.util.ArrayList<SycInfoBasic>? = null

    /**
     * Used here only for label helpers: getMonthDay in the month view and getWeekResId in the week
     * view.
     */
    val mPresenter = BrushDetailPresenter(0)

    /**
     * setLabel uses mYSdf for the year view, mDaySdf for a tapped day point, and mWSdf otherwise;
     * mWSdf also formats the day heading.
     */
    val mYSdf = SimpleDateFormat("yyyy-MM")
    val mWSdf = SimpleDateFormat("yyyy-MM-dd")
    val mDaySdf = SimpleDateFormat("yyyy-MM-dd HH:mm")

    /**
     * Set only inside successful load callbacks, so while a request is pending or after it fails
     * it keeps the previous view's value.
     */
    var type = 0 // 0：天 1：周 2：月 3：年
    /**
     * startTime of the record behind the last tapped chart point.
     */
    private var mCurrentSelectedTime = 0L

    private var mDeviceInfo: DeviceInfo? = null

    /**
     * True after a chart tap and false again after preClick; it switches the day title and value
     * in setLabel and byDay between the tapped point and the average.
     */
    private var mHasDataItemSelected = false

    /**
     * onCreate computes its own dataScale for the chart padding.
     */
    val mViewScale = AutoAdaptiveSizeUtils.getSizeScale(this)

    /**
     * Hour of day (0..23) to the integer coverage drawn in the day chart; refilled at the end of
     * each byDay.
     */
    val mDayTableDataMap = linkedMapOf<Int, Int>()
    /**
     * Slot-to-record maps read by setLabel: hours 0..23 for day, slots 0..6 for week, 0..30 for
     * month and 0..11 for year.
     */
    val mDayDataMap = linkedMapOf<Int, SycInfoBasic>()
    val mWeekDataMap = linkedMapOf<Int, SycInfoBasic>()
    val mMonthDataMap = linkedMapOf<Int, SycInfoBasic>()
    val mYearDataMap = linkedMapOf<Int, SycInfoBasic>()

    /**
     * Per-area coverage records for the day last requested through getBrushToothData.
     */
    val mCoverListData = ArrayList<BrushCoverInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_main_cover_data)

        // Matches the byDay(time) call at the end of onCreate, so the first chart is the day view.
        findViewById<AutoAdaptiveRadioButton>(R.id.tab_day).isChecked = true

        mDeviceInfo = DeviceBindManager.getDeviceInfo(sn)

        setOnClickListener(findViewById<AutoAdaptiveRadioButton>(R.id.tab_day))
        setOnClickListener(findViewById<AutoAdaptiveRadioButton>(R.id.tab_week))
        setOnClickListener(findViewById<AutoAdaptiveRadioButton>(R.id.bab_month))
        setOnClickListener(findViewById<AutoAdaptiveRadioButton>(R.id.tab_year))

        setOnClickListener(findViewById<ImageView>(R.id.btn_left))
        setOnClickListener(findViewById<ImageView>(R.id.btn_right))

        val dataScale = AutoAdaptiveSizeUtils.getSizeScale(this)
        // Padding is in design units times the screen scale; for example, a scale of 1.5 gives a
        // left padding of 180 px.
        findViewById<CoverDataVIew>(R.id.coverDataView).setPadding(
            (120 * dataScale).toInt(),
            (110 * dataScale).toInt(),
            (115 * dataScale).toInt(),
            (75 * dataScale).toInt()
        )
        findViewById<CoverDataVIew>(R.id.coverDataView).setOnSelectListener(object :
            CoverDataVIew.OnSelectListener {
            // The last tap's position and values are stored here, but only this listener writes
            // them.
            var mx = 0f
            var my = 0f
            var mXData = 0
            var mYData = 0
            override fun select(x: Float, y: Float, xData: Int, yData: Int) {
                // Centres the cursor on the tapped x. With x = 300 and a cursor width of 40, the
                // offset is 280, and scrollTo(-280, 0) moves the cursor 280 px right; a negative
                // offset clamps to 0, which keeps it at the left edge.
                val offset = x - findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).width / 2

                findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_cusor).scrollTo(
                    if (offset < 0) 0 else -offset.toInt(),
                    0
                )

                // Set before setLabel so it shows the selected-item title and the date-with-time
                // format in the day view.
                mHasDataItemSelected = true
                // setLabel expects xData to be a key in the map for the current type; the !! there
                // throws otherwise.
                val source = setLabel(xData, yData)
                mx = x
                my = y
                mXData = xData
                mYData = yData
                // The table stays visible only in the day view; in other views focusTable hides it
                // and scrolls the cursor back.
                focusTable(this@CoverDataActivity.type == 0)
                mCurrentSelectedTime = source.startTime!!

                // 绑定新的牙刷区域数据
                val sourceBrush = mCoverListData.find {
                    it.startTime == source.startTime
                }
                // A matching record in a non-day view hides the tooth picture and the sample, but
                // changeBrushCover still writes its percentage.
                if (sourceBrush != null) {
                    if (this@CoverDataActivity.type == 0) {
                        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time_cusr).visibility = View.VISIBLE
                        findViewById<AutoAdaptiveRelativeLayout>(R.id.cover_area_pic).visibility = View.VISIBLE
                        findViewById<AutoAdaptiveLinearLayout>(R.id.color_sample).visibility = View.VISIBLE
                        findViewById<AutoAdaptiveLinearLayout>(R.id.lay_show).visibility = View.VISIBLE
                    } else {
                        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time_cusr).visibility = View.GONE
                        findViewById<AutoAdaptiveRelativeLayout>(R.id.cover_area_pic).visibility = View.GONE
                        findViewById<AutoAdaptiveLinearLayout>(R.id.color_sample).visibility = View.GONE
                        findViewById<AutoAdaptiveLinearLayout>(R.id.lay_show).visibility = View.GONE
                    }

                    changeBrushCover(sourceBrush)
                }
            }
        })

        mDaySource = intent.getParcelableArrayListExtra<SycInfoBasic>("data")
        findViewById<AutoAdaptiveLinearLayout>(R.id.lay_show).visibility = View.GONE
        // Initial load for the base class's time; the area records are fetched after it, inside
        // byDay's callback.
        byDay(time)
    }

    /**
     * getBrushToothData hides the tooth-area views for the day view, so this method does not hide
     * them.
     */
    override fun loadDayData(date: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.cover_avg)
        byDay(date)
    }

    /**
     * Hides the day-only tooth-area views before the request, so they stay hidden even if the
     * request fails.
     */
    override fun loadWeekData(date: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time_cusr).visibility = View.GONE
        findViewById<AutoAdaptiveRelativeLayout>(R.id.cover_area_pic).visibility = View.GONE
        findViewById<AutoAdaptiveLinearLayout>(R.id.color_sample).visibility = View.GONE

        findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.cover_avg)
        byWeek(date)
    }

    override fun loadMonthData(date: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time_cusr).visibility = View.GONE
        findViewById<AutoAdaptiveRelativeLayout>(R.id.cover_area_pic).visibility = View.GONE
        findViewById<AutoAdaptiveLinearLayout>(R.id.color_sample).visibility = View.GONE

        findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.cover_avg)
        byMonth(date)
    }

    override fun loadYearData(date: Long, state: Int) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time_cusr).visibility = View.GONE
        findViewById<AutoAdaptiveRelativeLayout>(R.id.cover_area_pic).visibility = View.GONE
        findViewById<AutoAdaptiveLinearLayout>(R.id.color_sample).visibility = View.GONE

        findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.cover_avg)
        byYear(date)
    }

    /**
     * Shows the table and a rounded cursor background when focused; otherwise it hides both and
     * scrolls the cursor back to the left edge.
     */
    fun focusTable(focus: Boolean) {
        findViewById<AutoAdaptiveLinearLayout>(R.id.lay_show).visibility =
            if (focus) View.VISIBLE else View.GONE

        if (focus) {
            findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).setBackgroundResource(R.drawable.bg_ddd_round_shape)
        } else {
            findViewById<AutoAdaptiveRelativeLayout>(R.id.cusor).background = null
            findViewById<AutoAdaptiveRelativeLayout>(R.id.lay_cusor).scrollTo(0, 0)
        }
    }

    /**
     * Writes y into the value fields, picks the current view's map by type, and returns the record
     * at slot x. For example, type 2 with x = 30 returns mMonthDataMap[30] and shows its date as
     * yyyy-MM-dd.
     */
    fun setLabel(x: Int, y: Int): SycInfoBasic {
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_value).setText(y.toString())

        val sdf = when (type) {
            0 -> mDaySdf
            3 -> mYSdf
            else -> mWSdf
        }

        // A type outside 0..3 yields null, and a missing slot also yields null; either one makes a
        // !! throw.
        val sycInfoBasic = when (type) {
            0 -> {
                if (mHasDataItemSelected) {
                    findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.home_item_cover_area)
                } else {
                    findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.cover_avg)
                }
                mDayDataMap
            }
            1 -> {
                findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.cover_avg)
                mWeekDataMap
            }
            2 -> {
                findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.cover_avg)
                mMonthDataMap
            }
            3 -> {
                findViewById<AutoAdaptiveSizeTextView>(R.id.select_item_title).setText(R.string.cover_avg)
                mYearDataMap
            }
            else -> null
        }!![x]!!
        val time = sycInfoBasic.startTime!!
        // An unselected day view shows only the date. A selected day view, or any selected view,
        // uses sdf. For week, month or year with no selection, txt_time keeps the text that
        // setTextDate wrote.
        if (type == 0 && !mHasDataItemSelected) {
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).setText(mWSdf.format(Date(time)))
        } else if (type == 0 || mHasDataItemSelected) {
            findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).setText(sdf.format(Date(time)))
        }
        // The cursor label copies whatever txt_time now shows.
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time_cusr).setText(findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time).text)

        // y is the tapped coverage or, from the load methods, the truncated average.
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_c_value).setText("$y%")
        return sycInfoBasic
    }

    /**
     * Treated as not shared when no device info is bound for sn.
     */
    private fun isShared() = mDeviceInfo?.isShared ?: false

    /**
     * Year view: 12 slots, where slot 11 is the month of the anchor time and earlier slots go back
     * one month each.
     */
    fun byYear(date: Long) {
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.getting)
        dialog.showDelay(500L)
        MainTabPresenter.getSycInfosDetailYear(
            sn,
            isShared(),
            date,
            object : NetCallBack<SycInfoDateResult>() {
                override fun run() {
                    // Dismissed before the error check, so the dialog closes on failure too.
                    dialog.dismiss()
                    // When toastError reports an error, the callback stops before type, the
                    // heading or the chart changes.
                    if (toastError(this@CoverDataActivity)) return
                    type = 3
                    setTextDate(
                        findViewById<TextView>(R.id.indicator_info),
                        findViewById(R.id.txt_time), date, true
                    )

                    val c = Calendar.getInstance().apply {
                        // The anchor comes from getCurrentDayTime with the response and the
                        // requested date.
                        timeInMillis = getCurrentDayTime(response, date)
                    }
                    val month =
                        c.get(Calendar.MONTH) + 1

                    val xData = mutableListOf<Int>()
                    val xLabel = mutableListOf<String>()
                    val sequence = mutableListOf<Int>()

                    // With anchor month 3, the loop fills slots 10..0 with months 2, 1, 12, 11, …
                    // 4, wrapping 0 to 12. After the reverse calls, the labels read 4 … 3, oldest
                    // to newest.
                    xData.add(11)
                    sequence.add(month)

                    val d = mutableMapOf<Int, Int>()
                    // Month number to slot; the 12 months are distinct, so each has one slot.
                    d[month] = 11
                    xLabel.add(month.toString())
                    var m = month
                    for (i in (10 downTo 0)) {
                        xData.add(i)

                        if (--m == 0) m = 12
                        sequence.add(m)
                        d[m] = i
                        xLabel.add(m.toString())
                    }

                    // All three lists are reversed together so position k holds slot k, ordered
                    // oldest to newest.
                    xData.reverse()
                    xLabel.reverse()
                    sequence.reverse()

                    val yData = mutableListOf<Int>()
                    yData.add(0)
                    yData.add(50)
                    yData.add(100)

                    val yLabel = mutableListOf<String>()
                    yLabel.add("0%")
                    yLabel.add("50%")
                    yLabel.add("100%")
                    findViewById<CoverDataVIew>(R.id.coverDataView).clearSelect()

                    findViewById<CoverDataVIew>(R.id.coverDataView).setSign(
                        xData,
                        xLabel,
                        yData,
                        yLabel
                    )

                    // Records match only by month number. If several records fall in one month,
                    // the last one in datas sets that slot's value and stored record.
                    val map = mutableMapOf<Int, Int>()
                    val datas = response!!.datas!!
                    sequence.forEach { s ->
                        datas.forEach { ports ->
                            val cal = Calendar.getInstance().apply {
                                timeInMillis = ports.startTime!!
                            }
                            if ((cal.get(Calendar.MONTH) + 1) == s) {
                                d[s]?.let {
                                    map[it] = ports.brushingCoverage!!.toInt()
                                    this@CoverDataActivity.mYearDataMap[it] = ports
                                }
                            }
                        }

                    }

                    findViewById<CoverDataVIew>(R.id.coverDataView).setData(map)

                    // mutableMapOf keeps insertion order and slots are inserted in sequence order,
                    // so ux ends as the newest slot with data. uy is then replaced by the mean;
                    // for example, {2:60, 5:80} gives setLabel(5, 70).
                    var ux = -1.0
                    var uy = -1.0
                    map.forEach { (t, u) ->
                        ux = t.toDouble()
                        uy = u.toDouble()
                    }

                    if (map.isNotEmpty()) {
                        uy = map.values.average()
                    }

                    // With no data, the label fields keep their previous text.
                    if (ux > -1) {
                        setLabel(ux.toInt(), uy.toInt())
                    }
                }
            })
    }

    /**
     * Month view: 31 slots, where slot 30 is the anchor day and slots 29..0 go back one day each.
     */
    fun byMonth(date: Long) {
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.getting)
        dialog.showDelay(500L)
        MainTabPresenter.getSycInfosDetailMonth(
            sn,
            isShared(),
            date,
            object : NetCallBack<SycInfoDateResult>() {
                override fun run() {
                    dialog.dismiss()
                    if (toastError(this@CoverDataActivity)) return
                    type = 2
                    setTextDate(
                        findViewById<TextView>(R.id.indicator_info),
                        findViewById(R.id.txt_time), date
                    )

                    val c = Calendar.getInstance().apply {
                        timeInMillis = getCurrentDayTime(response, date)
                    }
                    val day =
                        c.get(Calendar.DATE)

                    val xData = mutableListOf<Int>()
                    val xLabel = mutableListOf<String>()
                    val sequence = mutableListOf<String>()

                    // Keys are full yyyy-MM-dd strings, so days match by calendar date and not
                    // only by day of month.
                    xData.add(30)

                    val sdf = SimpleDateFormat("yyyy-MM-dd")

                    sequence.add(sdf.format(c.time))
                    val d = mutableMapOf<String, Int>()
                    d[sdf.format(c.time)] = 30
                    xLabel.add(mPresenter.getMonthDay(day))

                    // dM counts the days back from the anchor (−1 to −30). weekIndex puts a label
                    // on every sixth day.
                    var dM = 0
                    var weekIndex = 1
                    // weekIndex reaches 7 on iterations 6, 12, 18, 24 and 30. With an anchor of
                    // the 31st, the labels fall on the 31st, 25th, 19th, 13th, 7th and 1st, at
                    // slots 30, 24, 18, 12, 6 and 0.
                    for (i in (29 downTo 0)) {
                        xData.add(i)

                        // Rebuilt from the anchor on each pass and shifted by dM, so the day
                        // offset never accumulates on a reused calendar.
                        val cal = Calendar.getInstance().apply {
                            timeInMillis = getCurrentDayTime(response, date)
                        }
                        cal.add(Calendar.DATE, --dM)
                        val day =
                            cal.get(Calendar.DATE)

                        sequence.add(sdf.format(cal.time)).let {
                            d[sdf.format(cal.time)] = i
                        }

                        if ((++weekIndex) % 7 == 0) {
                            weekIndex = 1
                            xLabel.add(mPresenter.getMonthDay(day))
                        } else {
                            xLabel.add("")
                        }
                    }
                    xData.reverse()
                    xLabel.reverse()
                    sequence.reverse()

                    val yData = mutableListOf<Int>()
                    yData.add(0)
                    yData.add(50)
                    yData.add(100)

                    val yLabel = mutableListOf<String>()
                    yLabel.add("0%")
                    yLabel.add("50%")
                    yLabel.add("100%")
                    findViewById<CoverDataVIew>(R.id.coverDataView).clearSelect()
                    findViewById<CoverDataVIew>(R.id.coverDataView).setSign(
                        xData,
                        xLabel,
                        yData,
                        yLabel
                    )

                    val map = mutableMapOf<Int, Int>()
                    val datas = response!!.datas!!
                    // If several records fall on one date, the last one in datas sets that slot.
                    sequence.forEach { s ->
                        datas.forEach { ports ->
                            val cal = Calendar.getInstance().apply {
                                timeInMillis = ports.startTime!!
                            }
                            if (sdf.format(cal.time) == s) {
                                d[s]?.let {
                                    map[it] = ports.brushingCoverage!!.toInt()
                                    this@CoverDataActivity.mMonthDataMap[it] = ports
                                }
                            }
                        }
                    }

                    findViewById<CoverDataVIew>(R.id.coverDataView).setData(map)

                    var ux = -1.0
                    var uy = -1.0
                    map.forEach { (t, u) ->
                        ux = t.toDouble()
                        uy = u.toDouble()
                    }

                    if (map.isNotEmpty()) {
                        uy = map.values.average()
                    }

                    if (ux > -1) {
                        setLabel(ux.toInt(), uy.toInt())
                    }
                }
            })
    }

    /**
     * Week view: 7 slots, where slot 6 is the anchor weekday and earlier slots go back one day
     * each.
     */
    fun byWeek(date: Long) {
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.getting)
        dialog.showDelay(500L)
        MainTabPresenter.getSycInfosDetailWeek(
            sn,
            isShared(),
            date,
            object : NetCallBack<SycInfoDateResult>() {
                override fun run() {
                    dialog.dismiss()
                    if (toastError(this@CoverDataActivity)) return
                    type = 1
                    setTextDate(
                        findViewById<TextView>(R.id.indicator_info),
                        findViewById(R.id.txt_time), date
                    )
                    val c = Calendar.getInstance().apply {
                        timeInMillis = getCurrentDayTime(response, date)
                    }
                    // With an anchor on Wednesday (4), the sequence is 4, 3, 2, 1, 7, 6, 5 before
                    // the reverse. After it, the order is Thursday to Wednesday in slots 0..6.
                    var dayOfWeek =
                        c.get(Calendar.DAY_OF_WEEK) // 1：星期天，2：星期一，3：星期二...7：星期六

                    val sequence = mutableListOf<Int>()
                    sequence.add(dayOfWeek)

                    val xData = mutableListOf<Int>()
                    val xLabel = mutableListOf<String>()

                    xData.add(6)
                    xLabel.add(getString(mPresenter.getWeekResId(dayOfWeek)))
                    for (i in (5 downTo 0)) {
                        if (--dayOfWeek == 0) dayOfWeek = 7
                        sequence.add(dayOfWeek)

                        xData.add(i)
                        xLabel.add(getString(mPresenter.getWeekResId(dayOfWeek)))
                    }
                    xData.reverse()
                    xLabel.reverse()
                    sequence.reverse()

                    val yData = mutableListOf<Int>()
                    yData.add(0)
                    yData.add(50)
                    yData.add(100)

                    val yLabel = mutableListOf<String>()
                    yLabel.add("0%")
                    yLabel.add("50%")
                    yLabel.add("100%")
                    findViewById<CoverDataVIew>(R.id.coverDataView).clearSelect()
                    findViewById<CoverDataVIew>(R.id.coverDataView).setSign(
                        xData,
                        xLabel,
                        yData,
                        yLabel
                    )

                    val map = mutableMapOf<Int, Int>()

                    val datas = response!!.datas!!
                    // Cleared here, so only this load's records remain for later taps.
                    mWeekDataMap.clear()
                    sequence.forEachIndexed { index, s ->
                        datas.forEach { ports ->
                            val cal = Calendar.getInstance().apply {
                                timeInMillis = ports.startTime!!
                            }
                            // Records match by weekday alone, so any record in datas on that
                            // weekday fills the slot, and the last one wins.
                            if (cal.get(Calendar.DAY_OF_WEEK) == s) {
                                // After the reverse, xData[index] equals index, so the slot is the
                                // sequence position.
                                xData.get(index).run {
                                    map[this] = ports.brushingCoverage!!.toInt()
                                    this@CoverDataActivity.mWeekDataMap[this] = ports
                                }
                            }
                        }

                    }

                    findViewById<CoverDataVIew>(R.id.coverDataView).setData(map)

                    // As in the other views, the label shows the newest filled slot with the mean
                    // coverage.
                    var ux = -1.0
                    var uy = -1.0
                    map.forEach { (t, u) ->
                        ux = t.toDouble()
                        uy = u.toDouble()
                    }

                    if (map.isNotEmpty()) {
                        uy = map.values.average()
                    }

                    if (ux > -1) {
                        setLabel(ux.toInt(), uy.toInt())
                    }
                }
            })
    }

    /**
     * Day view: takes the first inner list of response.datas as that day's records, or an empty
     * list when there are none. It draws the chart and then requests the per-area records.
     */
    fun byDay(date: Long) {
        val dialog = CProgressDialog(this)
        dialog.setMessage(R.string.getting)
        dialog.showDelay(500L)
        MainTabPresenter.getSycInfosDetailDay(
            sn,
            isShared(),
            date,
            object : NetCallBack<SycInfoBasicResult>() {
                override fun run() {
                    if (!toastError(this@CoverDataActivity)) {
                        val data = response?.datas
                        val source = if (data.isNullOrEmpty()) {
                            arrayListOf<SycInfoBasic>()
                        } else {
                            data[0]
                        }
                        byDay(date, source)
                        // The dialog is handed on and closed in getBrushToothData's callback; on
                        // error it closes here.
                        getBrushToothData(date, dialog)
                    } else {
                        dialog.dismiss()
                    }
                }
            })
    }

    /**
     * Draws the day chart from an already fetched list: ticks at 0, 6, 12, 18 and 24 hours, with
     * one value per hour of day.
     */
    fun byDay(
        date: Long,
        source: List<SycInfoBasic>,
    ) {
        type = 0

        val xData = mutableListOf<Int>()
        xData.add(0)
        xData.add(6)
        xData.add(12)
        xData.add(18)
        xData.add(24)

        val xLabel = mutableListOf<String>()
        xLabel.add("0h")
        xLabel.add("6h")
        xLabel.add("12h")
        xLabel.add("18h")
        xLabel.add("24h")

        val yData = mutableListOf<Int>()
        yData.add(0)
        yData.add(50)
        yData.add(100)

        val yLabel = mutableListOf<String>()
        yLabel.add("0%")
        yLabel.add("50%")
        yLabel.add("100%")
        findViewById<CoverDataVIew>(R.id.coverDataView).clearSelect()

        findViewById<CoverDataVIew>(R.id.coverDataView).setSign(xData, xLabel, yData, yLabel)

        mDayTableDataMap.clear()
        // Both maps are emptied before grouping, so the isEmpty check below always runs the
        // grouping.
        mDayDataMap.clear()

        val data = mutableMapOf<Int, Int>()
        // 取最大值显示
        if (mDayTableDataMap.isEmpty()) {
            val h = mutableMapOf<Int, MutableList<SycInfoBasic>>()
            source.forEach {
                // Date.hours uses the default time zone and returns 0..23.
                val hour = Date(it.startTime!!).hours

                var list = h[hour]
                if (list == null) {
                    list = mutableListOf()
                    h[hour] = list
                }
                list.add(it)
            }
            // For each hour the record with the highest coverage wins, counting null as 0. For
            // example, records at 8:05 (55.6) and 8:40 (72.3) give data[8] = 72 and mDayDataMap[8]
            // set to the 8:40 record.
            h.forEach { (t, u) ->
                u.maxByOrNull { it.brushingCoverage ?: 0.0 }?.let {
                    mDayDataMap[t] = it

                    data[t] = it.brushingCoverage?.toInt() ?: 0
                }
            }
        }

        findViewById<CoverDataVIew>(R.id.coverDataView).setData(data)

        if (data.size > 0) {
            // The first key is the hour of the first record in source, because both maps keep
            // insertion order.
            val d = data.iterator().next()
            // When a point is selected, the value is the mean of the hourly maxima. Otherwise it
            // is the mean of all non-zero coverages: 55.6, 72.3 and 0.0 give 63.95, shown as 63.
            // All zeros give NaN, which toInt turns into 0.
            val value =
                if (mHasDataItemSelected) data.values.average() else source.map { it.brushingCoverage ?: 0.0 }
                    .filter { it != 0.0 }.average()
            setLabel(d.key, value.toInt())
        }
        mDayTableDataMap.clear()
        mDayTableDataMap.putAll(data)

        findViewById<TextView>(R.id.indicator_info).setText(mWSdf.format(Date(date)))

        // Records the loaded day in the base class's lastTime.
        lastTime = date
    }

    /**
     * Requests per-area coverage for the local day that contains time, from midnight to 1 ms
     * before the next midnight. For example, 14:30 gives 00:00:00.000 through 23:59:59.999 of that
     * day.
     */
    private fun getBrushToothData(time: Long, dialog: CProgressDialog) {
        val c = Calendar.getInstance()
        c.timeInMillis = time
        c.set(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH], 0, 0, 0)
        c.set(Calendar.MILLISECOND, 0)
        val todayStartTime = c.timeInMillis
        // Adds one calendar day instead of 24 hours, so a day that crosses a daylight-saving
        // change still ends at the next midnight.
        c.add(Calendar.DATE, 1)
        val todayEndTime =
            c.timeInMillis - 1

        // The tooth-area views stay hidden until a chart point with a matching record is tapped.
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_time_cusr).visibility = View.GONE
        findViewById<AutoAdaptiveRelativeLayout>(R.id.cover_area_pic).visibility = View.GONE
        findViewById<AutoAdaptiveLinearLayout>(R.id.color_sample).visibility = View.GONE

        MainTabPresenter.getBrushCoverData(
            sn,
            todayStartTime,
            todayEndTime,
            object : ResultCallBack<BrushCoverInfoResult>() {
                override fun call(
                    code: Int,
                    result: BrushCoverInfoResult?,
                ) {
                    // This dialog comes from byDay and is closed here whatever the result.
                    dialog.dismiss()
                    if (result != null) {
                        // The list is replaced only when success is true; an empty or null data
                        // list leaves it empty.
                        if (result.success == true) {
                            mCoverListData.clear()
                            val data = result.data
                            if (data.isNullOrEmpty()) {
                                return
                            }
                            mCoverListData.addAll(data)
                        }
                    }
                }
            })
    }

    /**
     * Shows the area record's truncated coverage and redraws the tooth icons.
     */
    private fun changeBrushCover(info: BrushCoverInfo) {
        findViewById<AutoAdaptiveSizeTextView>(R.id.txt_c_value).text =
            "${info.brushingCoverage?.toInt() ?: 0}%"
        changeToothState(info)
    }

    /**
     * View ids for the 12 tooth areas, in the same order as BrushCoverInfo.data.
     */
    private val mToothCoverIds = arrayOf(
        R.id.cover_tooth_pos_00,
        R.id.cover_tooth_pos_01,
        R.id.cover_tooth_pos_02,
        R.id.cover_tooth_pos_03,
        R.id.cover_tooth_pos_04,
        R.id.cover_tooth_pos_05,
        R.id.cover_tooth_pos_06,
        R.id.cover_tooth_pos_07,
        R.id.cover_tooth_pos_08,
        R.id.cover_tooth_pos_09,
        R.id.cover_tooth_pos_10,
        R.id.cover_tooth_pos_11
    )

    /**
     * 改变牙刷图和每一颗数据
     */
    private fun changeToothState(info: BrushCoverInfo) {
        // 牙刷图数据
        val toothCover = info.brushingCoverage ?: 0f

        // Without exactly 12 area values, the tooth images keep their previous state, though the
        // percentage has already been updated.
        val list = info.data
        if (list.size != mToothCoverIds.size) return

        // 改变牙刷图
        if (toothCover < 60) {
            findViewById<ImageView>(R.id.cover_tooth).setImageResource(R.drawable.ic_cover_tooth_l)
        } else if (toothCover < 80) {
            findViewById<ImageView>(R.id.cover_tooth).setImageResource(R.drawable.ic_cover_tooth_m)
        } else {
            findViewById<ImageView>(R.id.cover_tooth).setImageResource(R.drawable.ic_cover_tooth_h)
        }

        // 12个数据
        for (i in mToothCoverIds.indices) {
            val progress = list[i]

            // 牙刷区域图标
            if (progress < 40) {
                findViewById<ImageView>(mToothCoverIds[i]).setImageResource(R.drawable.cover_area_l_1 + i)
            } else if (progress < 60) {
                findViewById<ImageView>(mToothCoverIds[i]).setImageResource(R.drawable.cover_area_m_1 + i)
            } else {
                findViewById<ImageView>(mToothCoverIds[i]).setImageResource(R.drawable.cover_area_h_1 + i)
            }
        }
    }

    /**
     * Clears the selection flag so the next labels show averages and titles, and hides the table
     * and cursor.
     */
    override fun preClick(v: View) {
        mHasDataItemSelected = false
        focusTable(false)
    }
}
