/*
 * Result wrapper carrying one brush head's start time, days used and remaining percentage.
 */
package com.mellavel.toothbrush_O1.pojo.result

class BrushHeadInfoResult : BaseResult() {

    var data: HeadInfo? = null

    class HeadInfo {
        var headStartTime: Long = 0
        var headUsedDay: Int = 0
        var remainingPercent: Double = 0.0
    }

}
