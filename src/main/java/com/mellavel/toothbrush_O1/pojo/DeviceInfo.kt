/*
 * Describes a bound device and carries it between Android components as a Parcelable. The Parcel
 * constructor reads fields in the same order that writeToParcel writes them, so the two must
 * change together. copy makes an independent duplicate through a Gson round trip. isShared and
 * getYearInt derive values from the type and year strings.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * app 获取的绑定设备信息
 */
class DeviceInfo() : Parcelable {

    var createTime: Long = 0
    var id = 0
    var nick = ""
    /**
     * head is neither written to nor read from the parcel, so an instance rebuilt from a Parcel
     * has head reset to "".
     */
    var head: String? = ""

    constructor(parcel: Parcel) : this() {
        createTime = parcel.readLong()
        id = parcel.readInt()
        nick = parcel.readString() ?: ""
        snCode = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        userid = parcel.readString() ?: ""
        mac = parcel.readString() ?: ""
        year = parcel.readString() ?: ""
    }

    var snCode = ""
    var type = ""
    var userid = ""
    var mac = ""
    var year = ""

    /**
     * True only when type is exactly "share"; comparison is case-sensitive.
     */
    val isShared: Boolean
        get() = type == "share"

    /**
     * A year that is empty or not numeric, such as "abc", gives 0.
     */
    fun getYearInt() = year.toIntOrNull() ?: 0
    /**
     * Serialising to JSON and back builds a new object that shares no mutable state with this one;
     * only fields Gson serialises carry over.
     */
    fun copy(): DeviceInfo {
        val json = Gson().toJson(this)
        return Gson().fromJson(json, DeviceInfo::class.java)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(createTime)
        parcel.writeInt(id)
        parcel.writeString(nick)
        parcel.writeString(snCode)
        parcel.writeString(type)
        parcel.writeString(userid)
        parcel.writeString(mac)
        parcel.writeString(year)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo {
            return DeviceInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
