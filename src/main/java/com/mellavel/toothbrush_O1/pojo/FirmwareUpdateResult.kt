/*
 * Carries firmware update details as three strings. They are filled either from a JSON object by
 * fromJson or from a Parcel, and written back to a Parcel in that same field order. Each field
 * defaults to an empty string and stays empty for a null parcel string or a missing JSON key.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

open class FirmwareUpdateResult : ResponseData, Parcelable {
    var version = ""
    var url = ""
    var describe = ""

    constructor(){

    }

    constructor(parcel: Parcel) : this() {
        version = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
        describe = parcel.readString() ?: ""
    }

    override fun fromJson(jsonObjOrArray: Any) {
        // Any input that is not a JSONObject is ignored, which leaves the current values
        // unchanged.
        if (jsonObjOrArray !is JSONObject)
            return
        version = jsonObjOrArray.optString("version", "")
        url = jsonObjOrArray.optString("url", "")
        describe = jsonObjOrArray.optString("describe", "")
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(version)
        parcel.writeString(url)
        parcel.writeString(describe)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FirmwareUpdateResult> {
        override fun createFromParcel(parcel: Parcel): FirmwareUpdateResult {
            return FirmwareUpdateResult(parcel)
        }

        override fun newArray(size: Int): Array<FirmwareUpdateResult?> {
            return arrayOfNulls(size)
        }
    }
}
