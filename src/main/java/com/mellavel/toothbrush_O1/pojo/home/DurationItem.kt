/*
 * Home list row of type TYPE_DURATION that points at BrushLenActivity and carries the caller's
 * isFirst flag and time.
 */
package com.mellavel.toothbrush_O1.pojo.home

import com.mellavel.toothbrush_O1.BrushLenActivity
import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo

class DurationItem(
    val name: String,
    val info: UserBrushInfo?,
    val isFirst: Boolean,
    val time: Long
) : BaseHomeListItem {

    override fun getTitleName(): String {
        return name
    }

    /**
     * A null info yields a fresh default UserBrushInfo on every call, so getUserBrushInfo never
     * returns null.
     */
    override fun getUserBrushInfo(): UserBrushInfo {
        return info ?: UserBrushInfo()
    }

    override fun getActivityClass(): Class<out NoTitleBarBaseActivity> {
        return BrushLenActivity::class.java
    }

    override fun getLastTime(): Long {
        return time
    }

    override fun getType(): Int {
        return BaseHomeListItem.TYPE_DURATION
    }

    /**
     * Returns the constructor flag unchanged.
     */
    override fun isFirstData(): Boolean {
        return isFirst
    }
}
