/*
 * Holds a user's account and profile data as strings, all defaulting to empty. Instances are
 * filled from a JSON object by fromJson, passed between components as a Parcelable, and turned
 * into JSON by Gson through toJsonString. copy and toJsonString together give a JSON round trip.
 * The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable

import com.mellavel.toothbrush_O1.utils.JsonUtils
import com.google.gson.Gson

import org.json.JSONObject

class LoginResult : ResponseData, Parcelable {
    var addressArea: String = ""
    var addressCity: String = ""
    var addressProvince: String = ""
    var birthday: String = ""
    var city: String = ""
    var country: String = ""
    var createTime: String = ""
    var email: String = ""
    var head: String = ""
    var id: String = ""
    var lang: String = ""
    var lat: String = ""
    var lon: String = ""
    var mobileArea: String = ""
    var mobileNum: String = ""
    var nick: String = ""
    var password: String = ""
    var roles: String = ""
    var sex: String = ""
    var timezone: String = ""
    var token: String = ""
    var address: String = ""
    var headPath: String = ""

    /**
     * Serializes this object with Gson, parses the text back into a JSONObject and feeds it to
     * fromJson on a fresh instance. Any field that fromJson does not assign keeps its empty
     * default in the copy.
     */
    fun copy(): LoginResult {
        val info = LoginResult()
        info.fromJson(JSONObject(this.toJsonString()))
        return info
    }

    /**
     * A numeric string is returned as its number, so "1" gives 1. Otherwise "male" gives 0 and
     * "female" gives 1 in any letter case, and anything else, including an empty string, gives 2.
     */
    fun getSexInt(): Int =
        sex.toIntOrNull() ?: when (sex.lowercase()) {
            "male" -> 0
            "female" -> 1
            else -> 2
        }

    constructor()
    /**
     * Reads the 23 strings in exactly the order writeToParcel writes them, and a null string
     * becomes empty. Adding or moving a field on only one side would shift every later value into
     * the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        addressArea = parcel.readString() ?: ""
        addressCity = parcel.readString() ?: ""
        addressProvince = parcel.readString() ?: ""
        birthday = parcel.readString() ?: ""
        city = parcel.readString() ?: ""
        country = parcel.readString() ?: ""
        createTime = parcel.readString() ?: ""
        email = parcel.readString() ?: ""
        head = parcel.readString() ?: ""
        id = parcel.readString() ?: ""
        lang = parcel.readString() ?: ""
        lat = parcel.readString() ?: ""
        lon = parcel.readString() ?: ""
        mobileArea = parcel.readString() ?: ""
        mobileNum = parcel.readString() ?: ""
        nick = parcel.readString() ?: ""
        password = parcel.readString() ?: ""
        roles = parcel.readString() ?: ""
        sex = parcel.readString() ?: ""
        timezone = parcel.readString() ?: ""
        token = parcel.readString() ?: ""
        address = parcel.readString() ?: ""
        headPath = parcel.readString() ?: ""
    }

    override fun fromJson(jsonObjOrArray: Any) {
        // Unlike FirmwareUpdateResult.fromJson, this method does not skip input of the wrong type:
        // the cast throws ClassCastException for anything but a JSONObject. The cast also
        // smart-casts the argument for the next line.
        jsonObjOrArray as JSONObject
        val jsonUtils = JsonUtils(jsonObjOrArray)
        // password and roles are not read here, so they keep whatever values they already held.
        addressArea = jsonUtils.getJsonObjectString("addressArea")
        addressCity = jsonUtils.getJsonObjectString("addressCity")
        addressProvince = jsonUtils.getJsonObjectString("addressProvince")
        birthday = jsonUtils.getJsonObjectString("birthday")
        city = jsonUtils.getJsonObjectString("city")
        country = jsonUtils.getJsonObjectString("country")
        createTime = jsonUtils.getJsonObjectString("createTime")
        email = jsonUtils.getJsonObjectString("email")
        head = jsonUtils.getJsonObjectString("head")
        id = jsonUtils.getJsonObjectString("id")
        lang = jsonUtils.getJsonObjectString("lang")
        lat = jsonUtils.getJsonObjectString("lat")
        lon = jsonUtils.getJsonObjectString("lon")
        mobileArea = jsonUtils.getJsonObjectString("mobileArea")
        mobileNum = jsonUtils.getJsonObjectString("mobileNum")
        nick = jsonUtils.getJsonObjectString("nick")
        sex = jsonUtils.getJsonObjectString("sex")
        timezone = jsonUtils.getJsonObjectString("timezone")
        token = jsonUtils.getJsonObjectString("token")
        address = jsonUtils.getJsonObjectString("address")
        headPath = jsonUtils.getJsonObjectString("headPath")
    }

    /**
     * Writes all 23 fields, including password and roles, in the order the Parcel constructor
     * reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addressArea)
        parcel.writeString(addressCity)
        parcel.writeString(addressProvince)
        parcel.writeString(birthday)
        parcel.writeString(city)
        parcel.writeString(country)
        parcel.writeString(createTime)
        parcel.writeString(email)
        parcel.writeString(head)
        parcel.writeString(id)
        parcel.writeString(lang)
        parcel.writeString(lat)
        parcel.writeString(lon)
        parcel.writeString(mobileArea)
        parcel.writeString(mobileNum)
        parcel.writeString(nick)
        parcel.writeString(password)
        parcel.writeString(roles)
        parcel.writeString(sex)
        parcel.writeString(timezone)
        parcel.writeString(token)
        parcel.writeString(address)
        parcel.writeString(headPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Gson reads the backing fields by reflection and uses the property names as keys, which match
     * the keys fromJson looks up.
     */
    fun toJsonString(): String = Gson().toJson(this)

    companion object CREATOR : Parcelable.Creator<LoginResult> {
        override fun createFromParcel(parcel: Parcel): LoginResult {
            return LoginResult(parcel)
        }

        override fun newArray(size: Int): Array<LoginResult?> {
            return arrayOfNulls(size)
        }
    }
}
