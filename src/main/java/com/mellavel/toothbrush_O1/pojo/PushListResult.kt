/*
 * Holds a nullable list of push message records parsed into the result. Each record is Parcelable,
 * so it can be passed between Android components through an Intent or Bundle.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable

import com.mellavel.toothbrush_O1.pojo.result.BaseResult

class PushListResult :BaseResult(){

    /**
     * Stays null until a result is filled in; callers must handle null as well as an empty list.
     */
    var data: MutableList<PushItem>? = null

    class PushItem() : Parcelable {

        var id: String? = ""
        var title: String? = ""
        var userid: String? = ""
        var content: String? = ""
        var sn: String? = ""
        var createTime: Long? = 0L
        var type:String? = ""
        var reader:Boolean? = true

        /**
         * Fields are read in the exact order writeToParcel writes them. Reordering either side
         * shifts every later field.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readString()
            title = parcel.readString()
            userid = parcel.readString()
            content = parcel.readString()
            sn = parcel.readString()
            // writeValue stores a type tag with the value, so a null createTime or reader comes
            // back as null rather than a default.
            createTime = parcel.readValue(Long::class.java.classLoader) as? Long
            type = parcel.readString()
            reader = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(title)
            parcel.writeString(userid)
            parcel.writeString(content)
            parcel.writeString(sn)
            parcel.writeValue(createTime)
            parcel.writeString(type)
            parcel.writeValue(reader)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PushItem> {
            override fun createFromParcel(parcel: Parcel): PushItem = PushItem(parcel)
            override fun newArray(size: Int): Array<PushItem?> = arrayOfNulls(size)
        }
    }
}
