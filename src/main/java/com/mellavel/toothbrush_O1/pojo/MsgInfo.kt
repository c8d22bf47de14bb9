/*
 * Message record that can travel between Android components through a Parcel. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them, so a field
 * added or moved in one needs the same change in the other. Strings that come back null become
 * empty, and the reader flag is stored as a single byte.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable

class MsgInfo() : Parcelable{
    var content: String = ""
    var createTime: Long = 1L
    var id: String = ""
    var userid: String = ""
    var title: String = ""
    var sn: String = ""
    var type: String = ""
    var reader: Boolean = false

    constructor(parcel: Parcel) : this() {
        content = parcel.readString() ?: ""
        createTime = parcel.readLong()
        id = parcel.readString() ?: ""
        userid = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        sn = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        // Any nonzero byte reads back as true, and writeToParcel only writes 1 or 0.
        reader = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeLong(createTime)
        parcel.writeString(id)
        parcel.writeString(userid)
        parcel.writeString(title)
        parcel.writeString(sn)
        parcel.writeString(type)
        parcel.writeByte(if (reader) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the creator through the static CREATOR field that a companion object with
     * this name produces.
     */
    companion object CREATOR : Parcelable.Creator<MsgInfo> {
        override fun createFromParcel(parcel: Parcel): MsgInfo {
            return MsgInfo(parcel)
        }

        override fun newArray(size: Int): Array<MsgInfo?> {
            return arrayOfNulls(size)
        }
    }
}
