/*
 * Carries one synced brushing summary as nullable fields, filled by Gson in the result parsers and
 * passed between Android components as a Parcelable. Each field goes through writeValue, which
 * records a type tag so null survives the round trip, and the parcel constructor reads the same
 * seven values back in the same order.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable

class SycInfoBasic() : Parcelable {
    var startTime: Long? = null
    var createTimeInterval: Long? = null
    var brushingTime: Long? = null//刷牙时长（单位：秒）
    var brushingCoverage: Double? = null//刷牙覆盖率百分比;
    var brushingIntensityAverage: Double? = null//刷牙力度均值(单位：N)
    var remainingTime: Double? = null//剩余时间百分比
    var brushingCumulativeCalculu: Float? = null//除齿垢数量

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value, and the as? casts would then silently turn mismatched types into null.
     */
    constructor(parcel: Parcel) : this() {
        startTime = parcel.readValue(Long::class.java.classLoader) as? Long
        createTimeInterval = parcel.readValue(Long::class.java.classLoader) as? Long
        brushingTime = parcel.readValue(Long::class.java.classLoader) as? Long
        brushingCoverage = parcel.readValue(Double::class.java.classLoader) as? Double
        brushingIntensityAverage = parcel.readValue(Double::class.java.classLoader) as? Double
        remainingTime = parcel.readValue(Double::class.java.classLoader) as? Double
        brushingCumulativeCalculu = parcel.readValue(Float::class.java.classLoader) as? Float
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(startTime)
        parcel.writeValue(createTimeInterval)
        parcel.writeValue(brushingTime)
        parcel.writeValue(brushingCoverage)
        parcel.writeValue(brushingIntensityAverage)
        parcel.writeValue(remainingTime)
        parcel.writeValue(brushingCumulativeCalculu)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Creator Android uses to rebuild instances and arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<SycInfoBasic> {
        override fun createFromParcel(parcel: Parcel): SycInfoBasic {
            return SycInfoBasic(parcel)
        }

        override fun newArray(size: Int): Array<SycInfoBasic?> {
            return arrayOfNulls(size)
        }
    }

}
