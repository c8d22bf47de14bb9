/*
 * Holds a resource's code, language, name and URL as non-null strings. It can be written to and
 * rebuilt from a Parcel.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable

class ResourceInfo() :Parcelable{
    var code = ""
    var lang = ""
    var name = ""
    var url = ""

    /**
     * Reads in the same order as writeToParcel. A null string becomes "", so no field is ever null
     * after unparcelling.
     */
    constructor(parcel: Parcel) : this() {
        code = parcel.readString()?:""
        lang = parcel.readString()?:""
        name = parcel.readString()?:""
        url = parcel.readString()?:""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(lang)
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResourceInfo> {
        override fun createFromParcel(parcel: Parcel): ResourceInfo {
            return ResourceInfo(parcel)
        }

        override fun newArray(size: Int): Array<ResourceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
