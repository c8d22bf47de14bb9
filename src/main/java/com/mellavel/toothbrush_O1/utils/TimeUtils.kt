/*
 * Counts whole days from an instant back to the end of curDayMils's calendar day in the default
 * time zone.
 */
package com.mellavel.toothbrush_O1.utils

import java.util.Calendar

object TimeUtils {
    private fun dateDisMils(curDayMils: Long, otherDayMils: Long):Long = let {
        val c = curDayMils.run {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = this
            calendar.set(Calendar.HOUR_OF_DAY,23)
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)
            calendar.set(Calendar.MILLISECOND, 999)
            calendar
        }
        return c.timeInMillis - otherDayMils
    }

    fun dateDisDay(curDayMils: Long, otherDayMils: Long) = let {
        // Example: other at 10:00 on the same day is about 14 hours back, so 0; 10:00 the day
        // before gives 1; a later other gives zero or a negative count.
        val dis = dateDisMils(curDayMils, otherDayMils)/1000
        (dis/60/60/24).toInt()
    }
}
