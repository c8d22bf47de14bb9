/*
 * Gives typed get and set access to one MMKV store, opened in multi-process mode with an
 * encryption key and identified by the given name. Every instance with the same name reaches the
 * same stored data. Each getter returns its default when the key is absent.
 */
package com.mellavel.toothbrush_O1.utils

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * @name KvHelper
 */
class KvHelper(private val context: Context, val name: String) {

    companion object {
        private const val TAG = "kv"
    }

    /**
     * Assigned once in init and used by every accessor below.
     */
    private var mKv: MMKV

    init {
        // Runs on every construction, before the store is opened, because mmkvWithID requires MMKV
        // to be initialized first.
        MMKV.initialize(context)
        // MULTI_PROCESS_MODE lets several processes of the app read and write this store file
        // concurrently.
        mKv = MMKV.mmkvWithID(
            name, MMKV.MULTI_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY"
        )
    }

    fun setInt(key: String, value: Int) {
        mKv.encode(key, value)
    }

    fun getInt(key: String, defValue: Int = 0): Int {
        return mKv.decodeInt(key, defValue)
    }

    fun setString(key: String, value: String) {
        mKv.encode(key, value)
    }

    fun getString(key: String, defValue: String = ""): String {
        // A null from MMKV becomes "" here, not defValue.
        return mKv.decodeString(key, defValue) ?: ""
    }

    fun setBoolean(key: String, value: Boolean) {
        mKv.encode(key, value)
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return mKv.decodeBool(key, defValue)
    }

    fun setLong(key: String, value: Long) {
        mKv.encode(key, value)
    }

    fun getLong(key: String, defValue: Long = 0L): Long {
        return mKv.decodeLong(key, defValue)
    }

    fun setFloat(key: String, value: Float) {
        mKv.encode(key, value)
    }

    fun getFloat(key: String, defValue: Float = 0f): Float {
        return mKv.decodeFloat(key, defValue)
    }

    fun setDouble(key: String, value: Double) {
        mKv.encode(key, value)
    }

    fun getDouble(key: String, defValue: Double = 0.0): Double {
        return mKv.decodeDouble(key, defValue)
    }

    fun setStringSet(key: String, set: Set<String>) {
        mKv.encode(key, set)
    }

    fun getStringSet(key: String, defValue: Set<String>): Set<String> {
        // The stored set is returned, or defValue when the key is absent.
        return mKv.decodeStringSet(key, defValue)!!
    }

    fun remove(key: String) {
        // Deletes the key of any type, so later getters return their defaults.
        mKv.removeValueForKey(key)
    }
}
