/*
 * Home list row of type TYPE_INTERVAL that returns its constructor values and names
 * BrushDisActivity as its activity class.
 */
package com.mellavel.toothbrush_O1.pojo.home

import com.mellavel.toothbrush_O1.BrushDisActivity
import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo

class BrushIntervalItem(
    val name: String,
    val info: UserBrushInfo?,
    val isFirst: Boolean,
    val time: Long
) : BaseHomeListItem {

    override fun getTitleName(): String {
        return name
    }

    /**
     * A null info is replaced by a new default UserBrushInfo on each call, so callers never get
     * null.
     */
    override fun getUserBrushInfo(): UserBrushInfo {
        return info ?: UserBrushInfo()
    }

    override fun getActivityClass(): Class<out NoTitleBarBaseActivity> {
        return BrushDisActivity::class.java
    }

    override fun getLastTime(): Long {
        return time
    }

    override fun getType(): Int {
        return BaseHomeListItem.TYPE_INTERVAL
    }

    override fun isFirstData(): Boolean {
        return isFirst
    }
}
