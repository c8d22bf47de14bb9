/*
 * Wraps a nullable list of locations in a BaseResult. Each LocationInfo keeps a name, a latitude
 * and a longitude as strings, plus a selection flag, and can be passed through a Parcel. The
 * Parcel constructor reads the fields in the order writeToParcel writes them and turns null
 * strings into empty ones.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable

import com.mellavel.toothbrush_O1.pojo.result.BaseResult

class LocationListResult : BaseResult() {
    var data: List<LocationInfo>? = null

    class LocationInfo() : Parcelable {
        var name: String = ""
        var lat: String = ""
        var lon: String = ""
        var selected: Boolean = false

        constructor(parcel: Parcel) : this() {
            name = parcel.readString() ?: ""
            lat = parcel.readString() ?: ""
            lon = parcel.readString() ?: ""
            // The flag travels as a single byte, 1 for true and 0 for false, and any nonzero byte
            // reads back as true.
            selected = parcel.readByte().toInt() != 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(lat)
            parcel.writeString(lon)
            parcel.writeByte(if (selected) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<LocationInfo> {
            override fun createFromParcel(parcel: Parcel): LocationInfo {
                return LocationInfo(parcel)
            }

            override fun newArray(size: Int): Array<LocationInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
