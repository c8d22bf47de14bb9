/*
 * Flags choosing which brushing statistics are shown, plus two string status codes in which "2"
 * means switched on.
 */
package com.mellavel.toothbrush_O1.pojo

class DataShowStatus {
    var coverArea = true
    var brushDuration = true
    var brushInterval = true
    var brushStrength = true
    var brushHeadLeftTime = true
    var toothSolidDegree = true
    var periodHealth = true
    var dentalCalculusStatus = "1"
    var periodHealthStatus = "1"
    /**
     * Counts six of the seven boolean flags and leaves out periodHealth, so with every flag true
     * the result is 6.
     */
    fun getSelectedCount(): Int {
        var count = 0
        if (brushDuration) count++
        if (coverArea) count++
        if (brushInterval) count++
        if (brushStrength) count++
        if (brushHeadLeftTime) count++
        if (toothSolidDegree) count++
        return count
    }

    /**
     * Any value other than "2", including the default "1", means off.
     */
    fun isDentalCalculusOpen(): Boolean {
        return dentalCalculusStatus == "2"
    }

    fun isPeriodHealthOpen(): Boolean {
        return periodHealthStatus == "2"
    }
}
