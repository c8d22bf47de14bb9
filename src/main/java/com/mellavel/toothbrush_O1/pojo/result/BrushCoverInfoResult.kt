/*
 * Result wrapper whose data holds a list of coverage records, each with start time, coverage value
 * and an integer array.
 */
package com.mellavel.toothbrush_O1.pojo.result

class BrushCoverInfoResult : BaseResult() {

    var data: MutableList<BrushCoverInfo>? = null

    class BrushCoverInfo {
        var startTime: Long? = 0
        var brushingCoverage: Float? = 0f
        var b2: String? = ""
        var data: IntArray = IntArray(0)
    }

}
