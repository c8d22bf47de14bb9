/*
 * Turns a JSON array of bound third-party account records into a list of BindAcc objects using
 * Gson. Each BindAcc can also travel between Android components as a Parcelable. fromJson clears
 * the list first, so each call replaces the earlier contents instead of appending to them.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import org.json.JSONArray

/**
 * app 获取绑定账号信息
 */
class BindAccResult : BaseRespData() {

    val datas = ArrayList<BindAcc>()
    override fun fromJson(jsonObjOrArray: Any) {
        datas.clear()
        // The input must be a JSONArray; any other type throws ClassCastException.
        val json = jsonObjOrArray as JSONArray
        for (i in 0 until json.length()) {
            val jobj = json.optJSONObject(i)
            val dataJson = jobj.toString()
            // Gson maps JSON keys to BindAcc fields by name, and fields missing from the JSON keep
            // their defaults, such as id 1.
            val searach = Gson().fromJson<BindAcc>(dataJson, BindAcc::class.java)
            datas.add(searach)
        }
    }

    class BindAcc() : Parcelable {
        var createTime = ""
        var id = 1
        var nick = ""
        var thirdid = ""
        var thirdhead = ""
        var type = ""
        var userid = ""

        /**
         * Reads fields in exactly the order writeToParcel writes them, with thirdhead before
         * thirdid. Both methods must change together, or fields are read back swapped.
         */
        constructor(parcel: Parcel) : this() {
            createTime = parcel.readString() ?: ""
            id = parcel.readInt()
            nick = parcel.readString() ?: ""
            thirdhead = parcel.readString() ?: ""
            thirdid = parcel.readString() ?: ""
            type = parcel.readString() ?: ""
            userid = parcel.readString() ?: ""
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(createTime)
            dest.writeInt(id)
            dest.writeString(nick)
            dest.writeString(thirdhead)
            dest.writeString(thirdid)
            dest.writeString(type)
            dest.writeString(userid)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Android uses to
         * rebuild BindAcc from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<BindAcc> {
            override fun createFromParcel(parcel: Parcel): BindAcc {
                return BindAcc(parcel)
            }

            override fun newArray(size: Int): Array<BindAcc?> {
                return arrayOfNulls(size)
            }
        }
    }
}
