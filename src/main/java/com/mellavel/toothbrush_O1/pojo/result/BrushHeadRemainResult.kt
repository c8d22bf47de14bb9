/*
 * Result wrapper whose data is a list of brush heads, each with a serial, start time and remaining
 * values. The heads are Parcelable, so they can be passed through a Parcel and rebuilt with
 * CREATOR.
 */
package com.mellavel.toothbrush_O1.pojo.result

import android.os.Parcel
import android.os.Parcelable

class BrushHeadRemainResult : BaseResult() {
    var data: ArrayList<HeadInfo>? = null
    class HeadInfo() : Parcelable {

        var headSn: String = ""
        var startTime: Long = 0
        var remaining: DoubleArray? = null

        /**
         * Reads the fields in the same order writeToParcel writes them; a different order would
         * mix up the values. A null string becomes "" here, and a null array stays null.
         */
        constructor(parcel: Parcel) : this() {
            headSn = parcel.readString() ?: ""
            startTime = parcel.readLong()
            remaining = parcel.createDoubleArray()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(headSn)
            parcel.writeLong(startTime)
            parcel.writeDoubleArray(remaining)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR because Android finds a Parcelable's creator by that field name.
         */
        companion object CREATOR : Parcelable.Creator<HeadInfo> {
            override fun createFromParcel(parcel: Parcel): HeadInfo {
                return HeadInfo(parcel)
            }

            override fun newArray(size: Int): Array<HeadInfo?> {
                return arrayOfNulls(size)
            }
        }

    }
}
