/*
 * Plain mutable holder whose fields start at zero, false or empty.
 */
package com.mellavel.toothbrush_O1.pojo

class ToothbrushData {
    var electricity: Int = 0
    var volid: Boolean = false// 除垢智能按摩 牙刷头处于工作状态
    var version: String = ""
    var sn: String = ""
}
