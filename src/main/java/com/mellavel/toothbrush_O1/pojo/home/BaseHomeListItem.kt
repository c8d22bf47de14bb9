/*
 * Defines a home list row that supplies a title, brush info, an activity class, a time value and a
 * type code from the constants below.
 */
package com.mellavel.toothbrush_O1.pojo.home

import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo

interface BaseHomeListItem {

    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_COVER_DATA = 1
        const val TYPE_DURATION = 2
        const val TYPE_INTERVAL = 3
        const val TYPE_STRENGTH = 4
        const val TYPE_HEAD_LEFT_TIME = 5
        const val TYPE_TOOTH_SOLID = 6
        const val TYPE_PERIOD_HEALTH = 7
    }

    fun getTitleName(): String

    fun getUserBrushInfo(): UserBrushInfo

    fun getActivityClass(): Class<out NoTitleBarBaseActivity>

    fun getLastTime(): Long

    fun getType(): Int

    fun isFirstData(): Boolean

    /**
     * Defaults to false, and PeriodHealthItem and ToothSolidDegreeItem override it.
     */
    fun isSharedTooth(): Boolean = false
}
