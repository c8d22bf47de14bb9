/*
 * Base screen for brushing history that pages through day, week, month and year ranges and leaves
 * the loading itself to subclasses through four open load methods. Its start time comes from the
 * flag_time and flag_last_time extras, both of which default to the current time. One click
 * listener, attached with setOnClickListener, handles the tab views and the left and right arrows.
 * A tab resets the window so it ends at mTime, while an arrow works out the next or previous time
 * from mLastTime, which setTextDate replaces with each time it shows. Each load call gets a STATE
 * constant that says which way the user moved.
 */
package com.mellavel.toothbrush_O1

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mellavel.toothbrush_O1.pojo.SycInfoDateResult
import com.mellavel.toothbrush_O1.utils.DateUtils
import java.util.Calendar

open class BaseBrushInfoActivity : NoTitleBarBaseActivity() {
    companion object {
        const val STATE_NONE = 0
        const val STATE_LEFT = 1
        const val STATE_RIGHT = 2

        private const val MODE_DAY = 0
        private const val MODE_WEEK = 1
        private const val MODE_MONTH = 2
        private const val MODE_YEAR = 3
    }

    private var mTime: Long = 0//上一次查询的时间
    private var mLastTime: Long = 0//左
    /**
     * After an arrow press this holds the time passed to the load method; getRangeTime exposes it
     * to subclasses.
     */
    private var mRangeTime: Long = 0//时间区间
    private var mLastDataTime: Long = 0 //最后一次刷牙的时间

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTime = intent.getLongExtra("flag_time", System.currentTimeMillis())
        mLastDataTime = intent.getLongExtra("flag_last_time", System.currentTimeMillis())
    }

    fun setOnClickListener(v: View) {
        v.setOnClickListener(mOnClickListener)
    }

    var lastTime: Long
        get() = mLastTime
        set(time){
            mLastTime = time
        }

    val lastDataTime: Long
        get() = mLastDataTime

    val time: Long
        get() = mTime

    val isFirstData: Boolean
        get() = intent.getBooleanExtra("flag_first_time", false)

    val isShowHomeCardData: Boolean
        get() = intent.getBooleanExtra("flag_show_home_data", false)

    fun getRangeTime(): Long {
        return mRangeTime
    }

    fun setNextEnabled(enabled: Boolean) {
        findViewById<View>(com.mellavel.toothbrush2.R.id.btn_right).isEnabled = enabled
    }

    /**
     * Sets which range the arrows step through; it is MODE_DAY (0) until a tab is tapped.
     */
    private var mDataMode: Int = 0
    private val mOnClickListener = View.OnClickListener { v ->
        preClick(v)
        // preClick has already run before any range field changes here.
        when (v.id) {
            com.mellavel.toothbrush2.R.id.tab_day -> {
                findViewById<View>(com.mellavel.toothbrush2.R.id.btn_right).isEnabled = true
                // The day tab copies the previous lastTime into mRangeTime before mLastTime is
                // reset to the query time.
                mRangeTime = mLastTime
                mLastTime = mTime
                mDataMode = MODE_DAY
                loadDayData(mTime, STATE_NONE)
            }
            com.mellavel.toothbrush2.R.id.tab_week -> {
                findViewById<View>(com.mellavel.toothbrush2.R.id.btn_right).isEnabled = true
                // six days before
                mLastTime = mTime - 518400000L
                mRangeTime = mTime
                mDataMode = MODE_WEEK
                // 518400000 ms is 6 × 86,400,000, so the week window covers mTime and the six days
                // before it, seven days in all.
                loadWeekData(mTime, STATE_NONE)
            }
            com.mellavel.toothbrush2.R.id.bab_month -> {
                findViewById<View>(com.mellavel.toothbrush2.R.id.btn_right).isEnabled = true
                // The month window reaches back DateUtils.ONE_MONTH from mTime and ends at mTime.
                mLastTime = mTime - DateUtils.ONE_MONTH
                mRangeTime = mTime
                mDataMode = MODE_MONTH
                loadMonthData(mTime, STATE_NONE)
            }
            com.mellavel.toothbrush2.R.id.tab_year -> {
                findViewById<View>(com.mellavel.toothbrush2.R.id.btn_right).isEnabled = true
                mRangeTime = mTime
                mLastTime = DateUtils.getOneYearBefore(mTime)
                mDataMode = MODE_YEAR
                loadYearData(mTime, STATE_NONE)
            }
            // The right arrow steps forward from mLastTime. Example in week mode: with mLastTime
            // at T, the next load uses T + 6 days, and the arrow is disabled once that time passes
            // today's midnight.
            com.mellavel.toothbrush2.R.id.btn_right -> when (mDataMode) {
                MODE_DAY -> {
                    mRangeTime = mLastTime + 86400000L
                    loadDayData(mRangeTime, STATE_RIGHT)
                }
                MODE_WEEK -> {
                    mRangeTime = mLastTime + 518400000L
                    loadWeekData(mRangeTime, STATE_RIGHT)
                    if (mRangeTime > todayTime) {
                        v.isEnabled = false
                    }
                }
                MODE_MONTH -> {
                    mRangeTime = mLastTime + DateUtils.ONE_MONTH
                    loadMonthData(mRangeTime, STATE_RIGHT)
                    if (mRangeTime > todayTime) {
                        v.isEnabled = false
                    }
                }
                MODE_YEAR -> {
                    mRangeTime = DateUtils.getOneYearAfter(mLastTime)
                    loadYearData(mRangeTime, STATE_RIGHT)
                    if (mRangeTime > todayTime) {
                        v.isEnabled = false
                    }
                }
            }
            com.mellavel.toothbrush2.R.id.btn_left -> {
                // Going back re-enables the right arrow, because a later range exists once the
                // user has moved back.
                findViewById<View>(com.mellavel.toothbrush2.R.id.btn_right).isEnabled = true
                when (mDataMode) {
                    MODE_DAY -> {
                        mRangeTime = mLastTime - 86400000L
                        loadDayData(mRangeTime, STATE_LEFT)
                    }
                    MODE_WEEK -> {
                        mRangeTime = mLastTime - 518400000L
                        loadWeekData(mRangeTime, STATE_LEFT)
                    }
                    MODE_MONTH -> {
                        mRangeTime = mLastTime - DateUtils.ONE_MONTH
                        loadMonthData(mRangeTime, STATE_LEFT)
                    }
                    MODE_YEAR -> {
                        mRangeTime = DateUtils.getOneYearBefore(mLastTime)
                        loadYearData(mRangeTime, STATE_LEFT)
                    }
                }
            }
        }
    }

    /**
     * Hook that runs before each click is handled; it does nothing unless a subclass overrides it.
     */
    open fun preClick(v: View) {

    }

    fun setTextDate(tv: TextView, tv2: TextView, time: Long) {
        setTextDate(tv, tv2, time, false)
    }

    /**
     * Writes the range between lastTime and time to both views with the earlier end first, then
     * stores time as the new lastTime. Example: with lastTime at day D and time at D − 6, both
     * views show D − 6 to D, and lastTime becomes D − 6. isYear switches the format from
     * year-month-day to year-month.
     */
    fun setTextDate(tv: TextView, tv2: TextView, time: Long, isYear: Boolean) {
        if (lastTime > time) {
            if (isYear) {
                tv.text = resources.getString(R.string.date_to_date, DateUtils.formatYM(time), DateUtils.formatYM(lastTime))
            } else {
                tv.text = resources.getString(R.string.date_to_date, DateUtils.formatYMD(time), DateUtils.formatYMD(lastTime))
            }
        } else {
            if (isYear) {
                tv.text = resources.getString(R.string.date_to_date, DateUtils.formatYM(lastTime), DateUtils.formatYM(time))
            } else {
                tv.text = resources.getString(R.string.date_to_date, DateUtils.formatYMD(lastTime), DateUtils.formatYMD(time))
            }
        }
        tv2.text = tv.text
        lastTime = time
    }

    private val todayTime: Long
        get() {
            // Local midnight at the start of today; the arrows compare each new range time against
            // it.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.MILLISECOND, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            return calendar.timeInMillis
        }

    /**
     * Takes the startTime of the first record in result; if result, its list, the first entry or
     * its startTime is missing, it returns dayTime unchanged.
     */
    fun getCurrentDayTime(result: SycInfoDateResult?, dayTime: Long): Long {
        var dayTime = dayTime
        if (result != null && result.datas != null && result.datas.isNotEmpty()) {
            val startTime = result.datas[0].startTime
            if (startTime != null) {
                dayTime = startTime
            }
        }
        return dayTime
    }

    /**
     * Subclasses override these. state is STATE_NONE when a tab is tapped, and STATE_LEFT or
     * STATE_RIGHT when an arrow is pressed.
     */
    open fun loadDayData(time: Long, state: Int) {}

    open fun loadWeekData(time: Long, state: Int) {}

    open fun loadMonthData(time: Long, state: Int) {}

    open fun loadYearData(time: Long, state: Int) {}
}
