/*
 * Holds two optional strings parsed from a JSON reply object and written to or read from a Parcel,
 * so the item can pass between Android components.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * Period health card data: type is the phase (a, b, c or other), value the day count.
 */
class PeriodHealthData() : ResponseData, Parcelable {
    var type: String? = null
    var value: String? = null

    /**
     * Reads in the order writeToParcel writes, type then value; changing one order without the
     * other swaps the fields.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        value = parcel.readString()
    }

    /**
     * Input that isn't a JSONObject leaves both fields as they were; a missing key becomes null.
     */
    override fun fromJson(jsonObjOrArray: Any) {
        if (jsonObjOrArray is JSONObject) {
            type = jsonObjOrArray.optString("type", null)
            value = jsonObjOrArray.optString("value", null)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PeriodHealthData> {
        override fun createFromParcel(parcel: Parcel): PeriodHealthData = PeriodHealthData(parcel)
        override fun newArray(size: Int): Array<PeriodHealthData?> = arrayOfNulls(size)
    }
}
