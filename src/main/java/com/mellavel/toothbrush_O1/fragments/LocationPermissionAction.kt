/*
 * Either requests coarse and fine location access, or opens the app's details page in system
 * settings.
 */
package com.mellavel.toothbrush_O1.fragments

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.mellavel.toothbrush_O1.utils.DataUtils

/**
 * Request location permission or open app detail settings
 */
internal class LocationPermissionAction(private val act: FragmentActivity,
                                        private val fragment: MainFragment) : () -> Unit {
    override fun invoke() {
        // The settings page opens when DataUtils returns a non-blank value and the system reports
        // that no rationale should be shown for coarse location. Otherwise both permissions are
        // requested with request code 1.
        if (!DataUtils.getRequestLocation().isBlank() && !ActivityCompat.shouldShowRequestPermissionRationale(act, ACCESS_COARSE_LOCATION)) {
            //open app settings
            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:${act.packageName}")
            // The flag is needed because the intent starts a settings screen from outside this
            // app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            fragment.startActivity(intent)
        } else {
            ActivityCompat.requestPermissions(act, arrayOf(ACCESS_COARSE_LOCATION,
                    ACCESS_FINE_LOCATION), 1)
        }
    }
}
