/*
 * Keeps one DataShowStatus per sn as Gson JSON in the LocalShared that the GApplication instance
 * provides.
 */
package com.mellavel.toothbrush_O1.utils

import android.content.Context
import com.mellavel.toothbrush_O1.GApplication
import com.mellavel.toothbrush_O1.pojo.DataShowStatus
import com.google.gson.Gson

class OrmShared(
    context: Context
) {
    /**
     * Casts the application context, so construction throws ClassCastException unless the app's
     * Application class is GApplication.
     */
    private val mShared: LocalShared = context.applicationContext.let { it as GApplication }.getLocalShared()
    fun setShowDataConfig(sn: String, dataShowStatus: DataShowStatus) = let {
        mShared.setShowDataConfig(sn,Gson().toJson(dataShowStatus))
    }
    fun getShowDataConfig(sn: String):DataShowStatus? = let {
        val json = mShared.getShowDataConfig(sn)
        // A missing or blank stored value yields null without any parse attempt.
        if(json.isNullOrBlank()){
            null
        }else{
            Gson().fromJson<DataShowStatus>(json, DataShowStatus::class.java)
        }
    }
}
