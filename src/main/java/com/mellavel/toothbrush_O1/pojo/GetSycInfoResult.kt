/*
 * Builds a list of UserBrushInfo from a JSON array, one entry per element, then orders the list by
 * time with the newest first.
 */
package com.mellavel.toothbrush_O1.pojo

import org.json.JSONArray

class GetSycInfoResult : BaseRespData() {
    /**
     * fromJson never clears this list, so a second call appends its entries to the earlier ones
     * before sorting again.
     */
    var datas = arrayListOf<UserBrushInfo>()
    override fun fromJson(jsonObjOrArray: Any) {
        if (jsonObjOrArray !is JSONArray)
            return
        val childCount = jsonObjOrArray.length()
        for (i in 0 until childCount) {
            val info = UserBrushInfo()
            info.fromJson(jsonObjOrArray.getJSONObject(i))
            datas.add(info)
        }
        // newest first
        if (datas.isNotEmpty())
            datas.sortWith(kotlin.Comparator { o1, o2 -> o2.time.compareTo(o1.time) })
    }
}
