/*
 * Holds a list of ShareDetail entries parsed by Gson from JSON text. Both the list and each entry
 * are Parcelable. writeToParcel writes a leading int and then the typed list. The Creator reads
 * and discards that int, then fills a fresh instance's list, so the two sides must stay in step.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ShareSnResp : ResponseData, Parcelable {
    /**
     * A read-only reference filled in place by fromJson and by the Creator.
     */
    val data: ArrayList<ShareDetail> = arrayListOf()

    class ShareDetail(
            val snCode: String = "",
            val nick: String = "",
            val head: String = "",
            val userid: String = ""
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(this.snCode)
            out.writeString(this.nick)
            out.writeString(this.head)
            out.writeString(this.userid)
        }

        class Creator : Parcelable.Creator<ShareDetail> {
            override fun createFromParcel(parcel: Parcel): ShareDetail {
                // Constructor arguments follow the order writeToParcel uses: snCode, nick, head,
                // userid.
                return ShareDetail(
                        parcel.readString(), //snCode
                        parcel.readString(), //nick
                        parcel.readString(), //head
                        parcel.readString() //userid
                )
            }

            override fun newArray(i: Int): Array<ShareDetail?> {
                return arrayOfNulls(i)
            }
        }

        // @JvmField exposes CREATOR as a static field, which the Parcelable machinery looks up by
        // name.
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShareDetail> = Creator()
        }
    }

    override fun fromJson(jsonObjOrArray: Any) {
        // TypeToken keeps the generic List<ShareDetail> type, which is otherwise erased at
        // runtime.
        val shareSnListType = object : TypeToken<List<ShareDetail>>() {}.type
        // Relies on toString of the JSON input yielding JSON text. Entries are appended, so
        // repeated calls accumulate.
        val shareDetail: List<ShareDetail> = Gson()
                .fromJson(jsonObjOrArray.toString(), shareSnListType)
        data.addAll(shareDetail)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This constant is only consumed and dropped by the Creator's readInt.
        out.writeInt(1)
        out.writeTypedList(this.data)
    }

    class Creator : Parcelable.Creator<ShareSnResp> {
        override fun createFromParcel(parcel: Parcel): ShareSnResp {
            parcel.readInt()
            val resp = ShareSnResp()
            // readTypedList fills the existing list using ShareDetail.CREATOR for each element.
            parcel.readTypedList(resp.data, ShareDetail.CREATOR)
            return resp
        }

        override fun newArray(i: Int): Array<ShareSnResp?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareSnResp> = Creator()
    }
}
