/*
 * Stores app-wide settings (region, coordinates, current user id, first-login flag) through a
 * KvHelper opened under "comm_shared", with each getter supplying its own default. The region is
 * kept as Gson JSON so a whole RegionItem fits in one string entry.
 */
package com.mellavel.toothbrush_O1.utils

import android.content.Context
import com.mellavel.toothbrush_O1.pojo.RegionItem
import com.google.gson.Gson

class CommShared(context:Context) {
    private var mKvHelper: KvHelper = KvHelper(context, "comm_shared")

    fun setRegionItem(item:RegionItem){
        // A new Gson is built on each call to turn the item into JSON text.
        val itemStr = Gson().toJson(item)
        mKvHelper.setString(FLAG_REGION_ITEM, itemStr)
    }

    fun getRegionItem() : RegionItem?{
        val itemStr = mKvHelper.getString(FLAG_REGION_ITEM, "")
        // With nothing stored, the "" default reaches Gson, which returns null for empty input,
        // hence the nullable result.
        return Gson().fromJson(itemStr, RegionItem::class.java)
    }

    fun setLatitude(lat:Float){
        mKvHelper.setFloat(FLAG_LATITUDE, lat)
    }

    fun getLatitude() : Float {
        // Returns 0f when no latitude has been stored.
        return mKvHelper.getFloat(FLAG_LATITUDE, 0f)
    }

    fun setLongitude(lon:Float){
        mKvHelper.setFloat(FLAG_LONGITUDE, lon)
    }

    fun getLongitude() : Float {
        return mKvHelper.getFloat(FLAG_LONGITUDE, 0f)
    }

    fun setCurrentUserId(userId:String){
        mKvHelper.setString(FLAG_CURRENT_USER_ID, userId)
    }

    fun getCurrentUserId() : String {
        return mKvHelper.getString(FLAG_CURRENT_USER_ID, "")
    }

    fun setFirstLogin(isFirst:Boolean){
        mKvHelper.setBoolean(FLAG_FIRST_LOGIN, isFirst)
    }

    fun isFirstLogin() : Boolean {
        // Defaults to true, so a fresh install counts as a first login until setFirstLogin(false)
        // is called.
        return mKvHelper.getBoolean(FLAG_FIRST_LOGIN, true)
    }

    companion object {

        private const val FLAG_REGION_ITEM = "region_item"
        private const val FLAG_LATITUDE = "latitude"
        private const val FLAG_LONGITUDE = "longitude"
        private const val FLAG_CURRENT_USER_ID = "current_user_id"
        private const val FLAG_FIRST_LOGIN = "first_login"

    }
}
