/*
 * Carries a firmware update's version, url and describe text, filled from a JSONObject by fromJson
 * or from a Parcel by CREATOR, and written out by writeToParcel.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class WiFiFirmwareUpdateResult() : FirmwareUpdateResult() {
    /**
     * Reads the strings in the same order that writeToParcel writes them, and a null string
     * becomes empty.
     */
    constructor(parcel: Parcel) : this() {
        version = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
        describe = parcel.readString() ?: ""
    }

    override fun fromJson(jsonObjOrArray: Any) {
        // Input that is not a JSONObject is ignored and leaves the fields unchanged, and any
        // missing key below becomes an empty string.
        if (jsonObjOrArray !is JSONObject) {
            return
        }

        version = jsonObjOrArray.optString("version", "")
        url = jsonObjOrArray.optString("url", "")
        describe = jsonObjOrArray.optString("describe", "")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(version)
        parcel.writeString(url)
        parcel.writeString(describe)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WiFiFirmwareUpdateResult> {
        override fun createFromParcel(parcel: Parcel): WiFiFirmwareUpdateResult {
            return WiFiFirmwareUpdateResult(parcel)
        }

        override fun newArray(size: Int): Array<WiFiFirmwareUpdateResult?> {
            return arrayOfNulls(size)
        }
    }
}
