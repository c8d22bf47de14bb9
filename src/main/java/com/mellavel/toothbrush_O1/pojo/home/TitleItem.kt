/*
 * Header row of type TYPE_TITLE whose info is non-null and returned as given, whose time is 0, and
 * whose activity class is the base NoTitleBarBaseActivity itself.
 */
package com.mellavel.toothbrush_O1.pojo.home

import com.mellavel.toothbrush_O1.NoTitleBarBaseActivity
import com.mellavel.toothbrush_O1.pojo.UserBrushInfo

class TitleItem(val name: String, val info: UserBrushInfo) : BaseHomeListItem {

    override fun getTitleName(): String {
        return name
    }

    override fun getUserBrushInfo(): UserBrushInfo {
        return info
    }

    override fun getActivityClass(): Class<out NoTitleBarBaseActivity> {
        return NoTitleBarBaseActivity::class.java
    }

    override fun getLastTime(): Long {
        return 0
    }

    override fun getType(): Int {
        return BaseHomeListItem.TYPE_TITLE
    }

    /**
     * Fixed at false, like its time of 0.
     */
    override fun isFirstData(): Boolean {
        return false
    }
}
