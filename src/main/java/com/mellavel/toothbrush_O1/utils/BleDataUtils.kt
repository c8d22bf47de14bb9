/*
 * Persists Bluetooth device details (MAC, device name, serial number, a charge-light value and
 * per-serial timing records) as strings in one private SharedPreferences file. Every accessor goes
 * through save, remove or get, which look the file up via GApplication.application on each call,
 * so while that is null writes are dropped and reads return null.
 */
package com.mellavel.toothbrush_O1.utils

import android.content.Context
import android.util.Log
import com.mellavel.toothbrush_O1.GApplication

object BleDataUtils {

    private const val DATA_NAME = "data_ble_info_share"
    private const val KEY_MAC = "k_ble_mac"
    private const val KEY_SN = "k_ble_sn"
    private const val KEY_DEV_NAME = "k_ble_devname"
    private const val KEY_GETINFOTIME = "k_ble_get_las_time"
    private const val KEY_CHARGE_LIGHT = "k_ble_charge_light"//充电灯

    /**
     * These in-memory copies start empty and are never loaded from disk, so after a process start
     * the first non-empty save writes even if the same value is already stored.
     */
    private var mMac = ""
    private var mName = ""
    // 保存数据
    fun save(key: String, value: String) {
        val sp = GApplication.application?.getSharedPreferences(
            DATA_NAME,
            Context.MODE_PRIVATE
        )
        val editor = sp?.edit()
        editor?.putString(key, value)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor?.apply()
    }

    // 移除数据
    fun remove(key: String) {
        val sp = GApplication.application?.getSharedPreferences(
            DATA_NAME,
            Context.MODE_PRIVATE
        )
        val editor = sp?.edit()
        editor?.remove(key)
        editor?.apply()
    }

    // 读取数据
    fun get(key: String): String? {
        val sp = GApplication.application?.getSharedPreferences(
            DATA_NAME,
            Context.MODE_PRIVATE
        )
        return sp?.getString(key, null)
    }

    //保存设置mac
    fun saveMac(mac: String) {
        // Compares against the cached copy, not the stored value; an empty MAC is skipped while
        // the cache is still empty.
        if (mac == mMac) {
            return
        }
        mMac = mac;
        save(KEY_MAC, mac)
    }

    fun getDevName(): String? {
        return get(KEY_DEV_NAME)
    }
    fun saveDevName(name: String?) {
        // A null name is ignored and any stored name is kept.
        if (name == null || name == mName) {
            return
        }
        mName = name;
        save(KEY_DEV_NAME, name)
    }

    //移除mac
    fun removeMac() {
        // Clearing the cache lets the next saveMac of the same address write again.
        mMac = ""
        remove(KEY_MAC)
    }

    /**
     * 按设备sn保存最后一次获取的信息数据，以"#_#"分隔保存
     * @param sn 设备sn
     */
    fun saveLasterGetInfoData(sn: String, time1: Int, time2: Int, time3: Int, lastTime:Long) {
        Log.i("des", "saveLasterGetInfoData ${Integer.toHexString(time1)},${Integer.toHexString(time2)}," +
                "${Integer.toHexString(time3)},$lastTime")
        // For example sn "A1" with 1, 2, 3, 1000 stores "1#_#2#_#3#_#1000" under
        // "k_ble_get_las_time_A1".
        save("${KEY_GETINFOTIME}_$sn", "$time1#_#$time2#_#$time3#_#$lastTime")

    }

    /**
     * 读取设备sn对应的最后一次获取的信息数据
     * @param sn 设备sn
     * @return 四个数值，没有保存或格式不符时返回null
     */
    fun getLasterGetInfoData(sn: String): Array<Long>? {
        get("${KEY_GETINFOTIME}_$sn")?.let {
            Log.i("des", "getLasterGetInfoData $it")
            it.split("#_#").let {
                // Any part count other than four falls through to null; the three Int values come
                // back widened to Long.
                if (it.size == 4) {
                    return arrayOf(it[0].toLong(), it[1].toLong(), it[2].toLong(), it[3].toLong())
                }
            }
        }
        return null
    }

    //获取mac
    fun getMac(): String? {
        return get(KEY_MAC)
    }

    //清除sn
    fun clearSn() {
        remove(KEY_SN)
    }

    //保存sn
    fun saveSn(sn: String) {
        Log.i("des", "save sn $sn")
        save(KEY_SN, sn)
    }

    //获取sn
    fun getSn(): String? {
        // Reads the stored value twice, once for the log and once for the result.
        Log.i("des", "getSn sn ${get(KEY_SN)}")
        return get(KEY_SN)
    }
    fun saveChargeLight(lightValue:Int) {
        save(KEY_CHARGE_LIGHT, lightValue.toString())
    }
    fun getChargeLight() : Int{
        // A missing key gives 0.
        return get(KEY_CHARGE_LIGHT)?.toInt() ?:0
    }
    fun removeChargeLight(){
        remove(KEY_CHARGE_LIGHT)
    }
}
