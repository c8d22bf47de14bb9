/*
 * Home list row of type TYPE_TOOTH_SOLID that points at BrushYjsActivity, with the same isFirst
 * and isShared flags as PeriodHealthItem.
 */
package com.mellavel.toothbrush_O1.pojo.home

import com.mellavel.toothbrush_O1.BrushYjsActivity
import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo

class ToothSolidDegreeItem(
    val name: String,
    val info: UserBrushInfo?,
    val isFirst: Boolean,
    val isShared: Boolean,
    val time: Long
) : BaseHomeListItem {

    override fun getTitleName(): String {
        return name
    }

    /**
     * A null info yields a fresh default UserBrushInfo on every call.
     */
    override fun getUserBrushInfo(): UserBrushInfo {
        return info ?: UserBrushInfo()
    }

    override fun getActivityClass(): Class<out NoTitleBarBaseActivity> {
        return BrushYjsActivity::class.java
    }

    override fun getLastTime(): Long {
        return time
    }

    override fun getType(): Int {
        return BaseHomeListItem.TYPE_TOOTH_SOLID
    }

    override fun isFirstData(): Boolean {
        return isFirst
    }

    /**
     * Overrides the interface default of false with the constructor's isShared value.
     */
    override fun isSharedTooth(): Boolean {
        return isShared
    }
}
