/*
 * Turns a list of brushing records into chart series for one day, week, month or year.
 * combineDataByHour must run first, because it fills mTarget and every switch method reads it.
 * getV picks brush cover or brush length by mMode. Each switch method sets type, then returns its
 * cached averages or builds them by bucketing mTarget under a calendar key. Bucketing stops at the
 * first record older than a cutoff set by the first record. Next to the averages it keeps one
 * sample record per key in the matching *D map, which getDayData returns for the last chosen
 * range.
 */
package com.mellavel.toothbrush_O1.services.presenter

import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo
import com.mellavel.toothbrush_O1.presenter.BasePresenter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class BrushDetailPresenter(var mMode: Int) : BasePresenter() {
    /**
     * Each range has a pair: *Data holds the average value per key and *D the first record seen
     * for that key, and both stay null until that range is first built.
     */
    var mDayData: LinkedHashMap<Int, Float>? = null
    var mDayD: LinkedHashMap<Int, UserBrushInfo>? = null
    lateinit var mTarget: ArrayList<UserBrushInfo>
    var mWeekData: LinkedHashMap<Int, Float>? = null
    var mWeekD: LinkedHashMap<Int, UserBrushInfo>? = null
    var mMonthData: LinkedHashMap<Int, Float>? = null
    var mMonthD: LinkedHashMap<Int, UserBrushInfo>? = null
    var mYearData: LinkedHashMap<Int, Float>? = null
    var mYearD: LinkedHashMap<Int, UserBrushInfo>? = null
    /**
     * 0 is day, 1 week, 2 month and 3 year; the switch methods set it and getDayData reads it.
     */
    var type = 0

    // Records less than an hour apart are merged into one, keeping the larger value
    public fun combineDataByHour(datas: List<UserBrushInfo>) {
        var duration = 1000 * 60 * 60L
        // Any timestamp more than an hour from this start value opens the first group.
        var l = -100L
        var info: UserBrushInfo?=null
        mTarget = ArrayList()
        for (data in datas) {
            // Distance is measured from the record that opened the group, not from the previous
            // one: with 10:00, 10:30 and 11:10, the 10:30 record merges into 10:00, but 11:10 is
            // 70 minutes away and starts a new group.
            if (Math.abs(l - data.time) > duration) {
                l = data.time
                mTarget.add(data)
                info = data
            } else {
                if (mMode == 0) {
                    // The merge writes into the kept record itself, so objects from datas are
                    // changed; in any other mode nothing is merged.
                    info!!.brushCover = Math.max(data.brushCover, info.brushCover)
                } else if (mMode == 1) {
                    info!!.brushLen = Math.max(data.brushLen, info.brushLen)
                }
            }


        }
    }

    /**
     * Charted value of a record: brushCover in mode 0, brushLen in mode 1, and 0 for any other
     * mode.
     */
    fun getV(data: UserBrushInfo): Float {
        if (mMode == 0) {
            return data.brushCover.toFloat()
        } else if (mMode == 1) {
            return data.brushLen.toFloat()
        }
        return 0f
    }

    public fun getMonthDay(day: Int): String {
        return "" + day
    }
    /**
     * Throws if the switch method for the current type has not run yet, because its map is still
     * null.
     */
    public fun getDayData(): LinkedHashMap<Int, UserBrushInfo> {
        return when (type) {
            0 -> {
                mDayD!!
            }
            1 -> {
                mWeekD!!
            }
            2 -> {
                mMonthD!!
            }
            else -> {
                mYearD!!
            }
        }
    }

    public fun getMonthD() : LinkedHashMap<Int, UserBrushInfo> {
        return mMonthD!!
    }
    public fun switchToYear(): LinkedHashMap<Int, Float> {
        type = 3
        if (mYearData != null) {
            return mYearData!!
        }
        mYearD = LinkedHashMap()
        var data = LinkedHashMap<Int, ArrayList<Float>>()
        var c = -1L
        for (info in mTarget) {
            var index: Int = -1
            var time = info.time
            // The first record sets the window: midnight of its day, moved back 11 months. A
            // newest record on 15 March gives a cutoff of 15 April the year before, so each MONTH
            // key from 0 to 11 occurs once.
            if (c == -1L) {
                var calendar = Calendar.getInstance()
                calendar.timeInMillis = time
                index = calendar.get(Calendar.MONTH)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.add(Calendar.MONTH, -11)
                c = calendar.timeInMillis
            } else if (time < c) {
                break
            } else {
                var calendar = Calendar.getInstance()
                calendar.timeInMillis = time
                index = calendar.get(Calendar.MONTH)
            }
            var list: ArrayList<Float>
            if (data.containsKey(index)) {
                list = data.get(index)!!
            } else {
                list = ArrayList()
                data.put(index, list)
                // Only the first record of each key is kept as its sample.
                mYearD!!.put(index, info)
            }
            list.add(getV(info))
        }
        mYearData = LinkedHashMap()

        for (entry in data.entries) {
            var avg = 0f
            var c = entry.key
            var size = entry.value.size
            for (d in entry.value)
                avg += d
            // Sum divided by count; the count is never zero, since a list is only created when a
            // value goes into it, and keys keep first-seen order.
            avg = avg / size
            mYearData!!.put(c, avg)
        }
        return mYearData!!
    }
    public fun switchTOMonth(): LinkedHashMap<Int, Float> {
        type = 2
        if (mMonthData != null) {
            return mMonthData!!
        }

        mMonthD = LinkedHashMap()
        var data = LinkedHashMap<Int, ArrayList<Float>>()
        var c = -1L
        for (info in mTarget) {
            var index: Int = -1
            var time = info.time
            if (c == -1L) {
                var calendar = Calendar.getInstance()
                calendar.timeInMillis = time
                index = calendar.get(Calendar.DAY_OF_MONTH)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                // Keys are day of month, 1 to 31, from the day after the newest record's date
                // one month earlier, so no day of month appears twice.
                calendar.add(Calendar.MONTH, -1)
                // A newest record on 20 May gives a cutoff of 21 April 00:00, so keys run from 20
                // down to 1, then from 30 down to 21.
                calendar.add(Calendar.DAY_OF_YEAR, 1)
                c = calendar.timeInMillis
            } else if (time < c) {
                break
            } else {
                var calendar = Calendar.getInstance()
                calendar.timeInMillis = time
                index = calendar.get(Calendar.DAY_OF_MONTH)
            }
            var list: ArrayList<Float>
            if (data.containsKey(index)) {
                list = data.get(index)!!
            } else {
                list = ArrayList()
                data.put(index, list)
                mMonthD!!.put(index, info)
            }
            list.add(getV(info))
        }
        mMonthData = LinkedHashMap()

        for (entry in data.entries) {
            var avg = 0f
            var c = entry.key
            var size = entry.value.size
            for (d in entry.value)
                avg += d
            avg = avg / size
            mMonthData!!.put(c, avg)
        }
        return mMonthData!!
    }

    /**
     * Maps Calendar DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday) to string resources; any other
     * value gives 0.
     */
    fun getWeekResId(week: Int): Int {
        return when (week) {
            1 -> R.string.week1
            2 -> R.string.week2
            3  -> R.string.week3
            4 -> R.string.week4
            5 -> R.string.week5
            6 -> R.string.week6
            7 -> R.string.week7
            else -> 0
        }
    }
    public fun switchTOWeek(): LinkedHashMap<Int, Float> {
        type = 1
        if (mWeekData != null) {
            return mWeekData!!
        }
        mWeekD = LinkedHashMap()
        var data = LinkedHashMap<Int, ArrayList<Float>>()
        var c = -1L
        for (info in mTarget) {
            var index: Int = -1
            var time = info.time
            if (c == -1L) {
                var calendar = Calendar.getInstance()
                calendar.timeInMillis = time
                index = calendar.get(Calendar.DAY_OF_WEEK)
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                // Cutoff is midnight six days before the newest record's day, seven calendar days
                // in all, so each DAY_OF_WEEK key appears once.
                calendar.add(Calendar.DAY_OF_YEAR, -6)
                c = calendar.timeInMillis
            } else if (time < c) {
                break
            } else {
                var calendar = Calendar.getInstance()
                calendar.timeInMillis = time
                index = calendar.get(Calendar.DAY_OF_WEEK)
            }

            var list: ArrayList<Float>
            if (data.containsKey(index)) {
                list = data.get(index)!!
            } else {
                list = ArrayList()
                data.put(index, list)
                mWeekD!!.put(index, info)
            }
            list.add(getV(info))

        }

        mWeekData = LinkedHashMap()

        for (entry in data.entries) {
            var avg = 0f
            var c = entry.key
            var size = entry.value.size
            for (d in entry.value)
                avg += d
            avg = avg / size
            mWeekData!!.put(c, avg)
        }
        return mWeekData!!
    }

    // Only the records of the first (latest) day are kept, keyed by hour
    public fun switchTODay(): LinkedHashMap<Int, Float> {
        type = 0
        if (mDayData != null) {
            return mDayData!!
        }
        var result = LinkedHashMap<Int, Float>()
        mDayD = LinkedHashMap()
        // A day is identified by its formatted local date, and T stays blank until the first
        // record sets it.
        var format = SimpleDateFormat("yyyy_MM_dd")
        var T = ""

        for (info in mTarget) {
            var date = Date(info.time)
            var t = format.format(date)
            if(T.isBlank()) {
                // date.hours is the local hour from 0 to 23, and a later record in the same hour
                // replaces the earlier one in both maps.
                result.put(date.hours,getV(info))
                mDayD!!.put(date.hours,info)
                T = t
            } else if(T == t) {
                result.put(date.hours,getV(info))
                mDayD!!.put(date.hours,info)
            } else
                return result
        }
        // Only reached when every record falls on the first day; the early return above leaves
        // mDayData null, so the next call scans again.
        mDayData = result
        return mDayData!!
    }
}
