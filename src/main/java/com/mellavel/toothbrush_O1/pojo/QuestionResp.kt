/*
 * Parses a JSON array into a list of Question records. Each record is also Parcelable with a fixed
 * field order.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

import org.json.JSONArray

class QuestionResp : ResponseData {

    var datas: ArrayList<Question> = arrayListOf()

    /**
     * Casts the input to JSONArray, so a JSONObject throws ClassCastException. Each element is
     * re-serialised with toString and parsed by Gson. Results are appended, so a second call
     * duplicates entries.
     */
    override fun fromJson(jsonObjOrArray: Any) {
        jsonObjOrArray as JSONArray
        val size = jsonObjOrArray.length()
        for (i in 0 until size) {
            val element = jsonObjOrArray.getJSONObject(i)
            val data = Gson().fromJson<Question>(element.toString(), Question::class.java)
            datas.add(data)
        }
    }

    class Question() : Parcelable {

        var descriptionEN = ""
        var descriptionZH = ""
        var id: Int = 0
        var seq: Int = 0
        /**
         * Nullable so a missing JSON field or a parcelled null stays distinct from false.
         */
        var isChecked: Boolean? = null
        var type: Int = 0

        constructor(parcel: Parcel) : this() {
            // A null string from the parcel becomes "" to keep the field non-null.
            descriptionEN = parcel.readString()?:""
            descriptionZH = parcel.readString()?:""
            id = parcel.readInt()
            seq = parcel.readInt()
            // Here type is read before isChecked, matching the write order id, seq, type,
            // isChecked.
            type = parcel.readInt()
            isChecked = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(descriptionEN)
            parcel.writeString(descriptionZH)
            parcel.writeInt(id)
            parcel.writeInt(seq)
            parcel.writeInt(type)
            parcel.writeValue(isChecked)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Question> {
            override fun createFromParcel(parcel: Parcel): Question = Question(parcel)
            override fun newArray(size: Int): Array<Question?> = arrayOfNulls(size)
        }

    }
}
