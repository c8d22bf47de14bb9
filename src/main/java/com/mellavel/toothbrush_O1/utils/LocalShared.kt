/*
 * Keeps per-app settings under fixed keys in one KvHelper store: language type, push alias, theme
 * mode, Wi-Fi name, message read time, guide-book MD5 and login token. The generic set, get and
 * remove methods, and the show-data config methods, use the caller's string directly as the key.
 * So a caller key equal to a flag such as "login_token" reads or writes that same entry. Unset
 * values come back as -1 for language type, 0 for theme mode and read time, false for the flow
 * flag, and "" for strings.
 */
package com.mellavel.toothbrush_O1.utils

import android.content.Context

/**
 * Every instance reads and writes the same "mellavel_shared" store.
 */
class LocalShared(context: Context, userId: String) {
    companion object {
        private const val FLAG_LANGUAGE_TYPE = "language_type"
        private const val FLAG_PUSH_ALIAS = "push_alias"
        private const val FLAG_THEME_MODE = "theme_mode"
        private const val FLAG_THEME_MODE_FLOW_SYS = "theme_mode_flow_sys"
        private const val FLAG_WIFI_NAME = "wifi_name"
        private const val FLAG_MSG_READ_TIME = "msg_read_time"
        private const val FLAG_GUIDE_BOOK_MD5 = "guide_book_md5"
        private const val FLAG_TOKEN = "login_token"
    }

    /**
     * Each instance builds its own KvHelper, and so runs MMKV initialization again.
     */
    private val mKvHelper = KvHelper(context, "mellavel_shared")

    fun set(key: String, value: String) {
        mKvHelper.setString(key, value)
    }

    fun get(key: String): String {
        return mKvHelper.getString(key, "")
    }

    fun remove(key: String) {
        mKvHelper.remove(key)
    }

    fun setLanguageType(type: Int) {
        mKvHelper.setInt(FLAG_LANGUAGE_TYPE, type)
    }

    /**
     * -1 marks "never chosen", which is distinct from every value LanguageUtils.getLanguageType
     * returns.
     */
    fun getLanguageType(): Int = mKvHelper.getInt(FLAG_LANGUAGE_TYPE, -1)

    fun setPushAlias(alias: String) {
        mKvHelper.setString(FLAG_PUSH_ALIAS, alias)
    }

    fun getPushAlias(): String = mKvHelper.getString(FLAG_PUSH_ALIAS, "")

    fun setThemeModeFlowSystem(isFlow: Boolean) {
        mKvHelper.setBoolean(FLAG_THEME_MODE_FLOW_SYS, isFlow)
    }

    fun isThemeModeFlowSystem(): Boolean = mKvHelper.getBoolean(FLAG_THEME_MODE_FLOW_SYS, false)

    fun setThemeMode(mode: Int) {
        mKvHelper.setInt(FLAG_THEME_MODE, mode)
    }

    fun getThemeMode(): Int = mKvHelper.getInt(FLAG_THEME_MODE)

    fun setWiFiName(name: String) {
        mKvHelper.setString(FLAG_WIFI_NAME, name)
    }

    fun getWiFiName(): String = mKvHelper.getString(FLAG_WIFI_NAME, "")

    fun setShowDataConfig(sn: String, value: String) {
        // The serial number itself is the key, with no prefix, so it shares one key space with the
        // flags above.
        mKvHelper.setString(sn, value)
    }

    fun getShowDataConfig(sn: String): String {
        return mKvHelper.getString(sn, "")
    }

    /**
     * 0 until the first setMessageReadTime, so any positive timestamp compares as later.
     */
    fun getMessageReadTime(): Long = mKvHelper.getLong(FLAG_MSG_READ_TIME, 0)

    fun setMessageReadTime(time: Long) {
        mKvHelper.setLong(FLAG_MSG_READ_TIME, time)
    }

    fun getGuideBookMd5(): String = mKvHelper.getString(FLAG_GUIDE_BOOK_MD5, "")

    fun setGuideBookMd5(md5: String) {
        mKvHelper.setString(FLAG_GUIDE_BOOK_MD5, md5)
    }

    fun setToken(token: String) {
        mKvHelper.setString(FLAG_TOKEN, token)
    }

    fun getToken(): String = mKvHelper.getString(FLAG_TOKEN)
}
