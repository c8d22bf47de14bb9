/*
 * Home list row of type TYPE_STRENGTH that points at BrushEffortsActivity, and unlike the interval
 * row it takes no isFirst flag.
 */
package com.mellavel.toothbrush_O1.pojo.home

import com.mellavel.toothbrush_O1.BrushEffortsActivity
import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo

class BrushStrengthItem(
    val name: String,
    val info: UserBrushInfo?,
    val time: Long
) : BaseHomeListItem {

    override fun getTitleName(): String {
        return name
    }

    /**
     * A null info yields a fresh default UserBrushInfo on each call.
     */
    override fun getUserBrushInfo(): UserBrushInfo {
        return info ?: UserBrushInfo()
    }

    override fun getActivityClass(): Class<out NoTitleBarBaseActivity> {
        return BrushEffortsActivity::class.java
    }

    override fun getLastTime(): Long {
        return time
    }

    override fun getType(): Int {
        return BaseHomeListItem.TYPE_STRENGTH
    }

    /**
     * Always false, since this row takes no isFirst flag.
     */
    override fun isFirstData(): Boolean {
        return false
    }
}
