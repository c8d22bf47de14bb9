/*
 * Plain holder of breathing-light settings, plus a delay in hours and minutes.
 */
package com.mellavel.toothbrush_O1.pojo

class CharLightInfo {
    var valid = false
    var opened = 1//是否开启呼吸灯
    var light = 0//默认白绿红蓝
    var delayHour = 0
    var delayMins = 0
}
