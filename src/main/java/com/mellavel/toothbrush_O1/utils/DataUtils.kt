/*
 * Stores small app settings and account data as strings in a private SharedPreferences file, and
 * copies every write and removal into the application's local store while a user is logged in. The
 * typed helpers turn their values into strings before passing them to save, remove and get: Gson
 * JSON for devices and display status, a JSONObject wrapper for user data, and a "_#_"-joined pair
 * for coordinates. get reads the preference file first and falls back to the local store only when
 * a user is logged in, so callers can get null, a stored value or an empty string. Display status
 * is also kept in memory once it has been saved.
 */
package com.mellavel.toothbrush_O1.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.manager.DeviceBindManager
import com.mellavel.toothbrush_O1.pojo.DataShowStatus
import com.mellavel.toothbrush_O1.pojo.DeviceInfo
import com.mellavel.toothbrush_O1.pojo.LoginResult
import com.mellavel.toothbrush_O1.pojo.UserData
import com.google.gson.Gson
import org.json.JSONObject

object DataUtils {
    private const val DATA_NAME = "data_share"
    private const val KEY_USER = "k_user_data"
    private const val KEY_LOCATION = "k_location"

    private const val KEY_LOGIN_LAST = "k_lastlogin"
    private const val KEY_LOGIN_TYPE = "k_type"
    private const val KEY_DATA_SHOW = "k_data_show"
    private const val KEY_BINGED_DEVICE = "k_binded_device"
    private const val KEY_INFO_SN = "k_info_sn_c"
    private const val KEY_REQUEST_LOCATION = "k_request_location"

    /**
     * In-memory copy of the display status, set only by saveDataShowStatus; once it is set,
     * getDataShowStatus returns it without reading storage for the rest of the process.
     */
    private var mDataShowStatus: DataShowStatus? = null

    @SuppressLint("ApplySharedPref")
    fun save(key: String, value: String) {
        // apply() writes asynchronously; if the application reference is null the preference write
        // is skipped without error, but the logged-in copy below still runs.
        var edit: SharedPreferences.Editor? =
                GApplication.application?.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE)?.edit()
        edit?.putString(key, value)
        edit?.apply()

        // While a user is logged in, the same key is also written to the application's local
        // store, which get falls back to when the preference file lacks the key.
        val application = GApplication.instance()
        if (application.isUserLogin()) {
            application.getLocalShared().set(key, value)
        }
    }

    @SuppressLint("ApplySharedPref")
    fun remove(key: String) {
        var edit: SharedPreferences.Editor? =
                GApplication.application?.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE)?.edit()
        edit?.remove(key)
        edit?.apply()

        val application = GApplication.instance()
        if (application.isUserLogin()) {
            application.getLocalShared().remove(key)
        }
    }

    /**
     * Returns the preference value when there is one; otherwise whatever the local store holds if
     * a user is logged in, else an empty string, so a missing key gives "" when no one is logged
     * in.
     */
    fun get(key: String): String? {
        val value = GApplication.application?.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE)?.getString(key, null)
        if (value != null) {
            return value
        }

        val application = GApplication.instance()
        if (application.isUserLogin()) {
            return application.getLocalShared().get(key)
        }

        return ""
    }

    fun saveLocationInfo(latitude: Double, longitude: Double) {
        // Latitude and longitude are joined by "_#_", so 12.5 and 3.25 are stored as
        // "12.5_#_3.25".
        save(KEY_LOCATION, "${latitude}_#_$longitude")
    }

    fun getLocationInfo(): Array<Double> {
        val value = get(KEY_LOCATION)?.split("_#_")
        if (value != null && value.size == 2) {
            return arrayOf(value[0].toDouble(), value[1].toDouble())
        }
        return arrayOf()
    }

    fun saveLoginTYpe(type: Int) {
        save(KEY_LOGIN_TYPE, type.toString())
    }

    fun getLoginTYpe(): Int {
        val ret = get(KEY_LOGIN_TYPE)
        // -1 means no login type is stored; a stored string that is not a number would make toInt
        // throw.
        return if (ret != null && ret.isNotBlank()) ret.toInt() else -1
    }

    fun saveBindedDevice(deviceInfo: DeviceInfo) {
        val information = Gson().toJson(deviceInfo)
        save(KEY_BINGED_DEVICE, information)
    }

    fun removeBIndedBevice() {
        remove(KEY_BINGED_DEVICE)
    }

    fun getBindedDevice(): DeviceInfo? {
        val information = get(KEY_BINGED_DEVICE)
        // The blank check covers both null and the empty string that get returns for a missing
        // key.
        return if (information != null && information.isNotBlank()) {
            Gson().fromJson(information, DeviceInfo::class.java)
        } else {
            null
        }
    }

    fun saveLastLoginAccount(acc: String) {
        save(KEY_LOGIN_LAST, acc)
    }

    fun getLoastLoginAcc(): String? {
        return get(KEY_LOGIN_LAST)
    }

    fun saveInfoSn(sn: String) {
        save(KEY_INFO_SN, sn)
    }

    fun removeSn() {
        remove(KEY_INFO_SN)
    }

    fun getInfoSn(): String? {
        return get(KEY_INFO_SN)
    }

    fun saveUserData(user: String, data: String) {
        val json = JSONObject()
        json.put("user", user)
        json.put("data", data)
        Log.i("saveUserData", "user data saved")
        save(KEY_USER, json.toString())

    }

    fun removeUserData() {
        remove(KEY_USER)
    }

    /**
     * Needs user data that is already stored and has a data part: the stored id and token are
     * copied into the given result, which is changed in place, and the stored user is kept, so
     * only the other fields are replaced. If nothing is stored, the !! operators throw.
     */
    fun saveUserDataNoToken(data: LoginResult) {
        val json = JSONObject()
        val textObj = getUserDataOBject()
        data.id = textObj!!.data!!.id
        data.token = textObj.data!!.token
        json.put("user", textObj.user)
        json.put("data", Gson().toJson(data))
        Log.e("saveUserData", "user data saved")
        save(KEY_USER, json.toString())
    }

    fun getUserData(): String? {
        return get(KEY_USER)
    }

    /**
     * Parses the JSON written by saveUserData: "user" becomes the user string, and "data", which
     * is itself a JSON string, is parsed into a new LoginResult. Returns null when nothing is
     * stored; malformed JSON throws JSONException.
     */
    fun getUserDataOBject(): UserData? {
        val data = getUserData()
        return if (data != null && data.isNotBlank()) {
            val userData = UserData()
            val json = JSONObject(data)
            userData.apply {
                user = json.get("user").toString()
                userData.data = LoginResult()
                userData.data!!.fromJson(JSONObject(json.get("data").toString()))
            }
            return userData
        } else {
            null
        }
    }

    /**
     * Clears login state in this order: user data, the BLE MAC and serial, the bound device, the
     * binding manager and the info serial. Each DataUtils removal goes through remove, so the
     * local store is cleared too only while isUserLogin is still true at that step.
     */
    fun loginOut() {
        //移除用户
        DataUtils.removeUserData()
        BleDataUtils.removeMac()
        //移除sn
        BleDataUtils.clearSn()
        //移除设备
        DataUtils.removeBIndedBevice()
        //清除设备绑定
        DeviceBindManager.clear()
        //移除信息sn
        DataUtils.removeSn()
    }

    fun saveDataShowStatus(dataShowStatus: DataShowStatus) {
        save(KEY_DATA_SHOW, Gson().toJson(dataShowStatus))
        mDataShowStatus = dataShowStatus
    }

    /**
     * The cached value takes priority over storage; when nothing is cached, the stored JSON is
     * parsed again on every call and the cache is not filled.
     */
    fun getDataShowStatus(): DataShowStatus? {
        mDataShowStatus?.let {
            return it
        }

        val status = get(KEY_DATA_SHOW)
        return if (status != null && status.isNotBlank()) {
            Gson().fromJson(status, DataShowStatus::class.java)
        } else {
            null
        }
    }

    fun saveRequestLocation(hasRequest: Boolean) {
        save(KEY_REQUEST_LOCATION, if (hasRequest) "true" else "false")
    }

    /**
     * Returns the stored "true" or "false" text as it is, or "" when nothing is stored.
     */
    fun getRequestLocation(): String {
        return get(KEY_REQUEST_LOCATION) ?: ""
    }
}
