/*
 * Builds short duration labels from the localized hour, minute and second strings. getMisSec
 * splits seconds into minutes and seconds, getHourMins splits milliseconds into hours and minutes,
 * and each leaves out parts that are zero.
 */
package com.mellavel.toothbrush_O1.utils

import android.content.Context
import com.mellavel.toothbrush_O1.R

object TimeLabelUtils {
    fun getHourLable(context: Context, v: Int): String {
        return context.getString(R.string.const_time_hour)
    }

    fun getMinsLable(context: Context, v: Int): String {
        return context.getString(R.string.const_time_mini)
    }

    fun getSecLable(context: Context, v: Long): String {
        return if (v > 1) {
            context.getString(R.string.const_time_sec)
        } else {
            context.getString(R.string.const_time_sec)
        }
    }

    /**
     * Example: 125 gives 2 with the minute label, then 5 with the second label; 0 gives 0 with the
     * second label, so the result is never empty.
     */
    fun getMisSec(context: Context, sec1: Long) = let {
        val min: Long = sec1 / 60
        val sec: Long = sec1 % 60
        val builder = StringBuilder()
        if (min > 0) {
            builder.append(min).append(getMinsLable(context, min.toInt()))
        }
        if (sec > 0) {
            builder.append(sec).append(getSecLable(context, sec))
        }
        if (min == 0L && sec == 0L) {
            builder.append(0).append(getSecLable(context, 0))
        }
        builder.toString()
    }

    fun getHourMins(context: Context, msec1: Long) = let {
        // Example: 5,400,000 ms gives hour 1 and minute 90 - 60 = 30; any remainder under a minute
        // is dropped.
        val hour: Long = msec1 / (3600 * 1000)
        val minute: Long = (msec1 / (60 * 1000)) - 60 * hour
        val builder = StringBuilder()
        if (hour > 0) {
            builder.append(hour).append(getHourLable(context, hour.toInt()))
        }
        if (minute > 0) {
            builder.append(minute).append(getMinsLable(context, minute.toInt()))
        }
        if (hour == 0L && minute == 0L) {
            builder.append(0).append(getMinsLable(context, 0))
        }
        builder.toString()
    }
}
