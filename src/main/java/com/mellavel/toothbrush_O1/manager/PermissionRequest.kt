/*
 * Wraps a runtime permission request and turns the activity's result into one status per
 * permission. Call request first so the activity and request code are stored, then forward
 * onRequestPermissionsResult. Matching results go to the listener set by setResponse as a list of
 * -1, 0 or 1 values.
 */
package com.mellavel.toothbrush_O1.manager

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

class PermissionRequest {
    companion object {
        val PERMISSION_DENIED_NOREQ_AGAIN = -1
        val PERMISSION_DENIED = 0
        val PERMISSION_GRANTED = 1
    }

    var mActivity: Activity? = null
    var mRequestCode:Int = 0
    var mOnResponse: OnResponse? = null


    fun request(ac: Activity, permissons: Array<String>, reqCode: Int){
        ac.requestPermissions(permissons, reqCode)
        mActivity = ac
        mRequestCode = reqCode
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                   grantResults: IntArray){
        // Results for other request codes are ignored; an empty grantResults array yields an empty
        // list.
        if(requestCode == mRequestCode){
            var status = -2
            val finalRequestStatus = ArrayList<Int>()

            for((i, item) in grantResults.withIndex()){
                when(item){
                    PackageManager.PERMISSION_GRANTED -> {
                        status = PERMISSION_GRANTED
                    }

                    PackageManager.PERMISSION_DENIED -> {
                        status = PERMISSION_DENIED
                        // Denied with no rationale to show maps to -1; mActivity must have been
                        // set by request or this throws.
                        if(!mActivity!!.shouldShowRequestPermissionRationale(permissions[i])){
                            status = PERMISSION_DENIED_NOREQ_AGAIN
                        }
                    }
                }
                finalRequestStatus.add(status)
            }
            mOnResponse?.response(finalRequestStatus)
        }
    }

    interface OnResponse{
        fun response(requestStatus: ArrayList<Int>)
    }

    fun setResponse(onResponse: OnResponse){
        mOnResponse = onResponse
    }

    /**
     * Returns true when either the GPS or the network location provider is enabled.
     */
    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network: Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return (gps || network)
    }
}
