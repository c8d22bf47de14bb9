/*
 * Lists three permission groups (location, camera, and storage for the album) and lets the user
 * act on each through its text view. onResume wires the views through checkState and greys out any
 * group whose permissions are all granted. Tapping a view then either asks the system for the
 * still-missing permissions or, when nothing is missing, opens this app's system settings page.
 * The system's reply arrives in onRequestPermissionsResult, which re-runs checkState for the
 * matching group, and coming back from settings re-runs all three checks through onResume.
 */
package com.mellavel.toothbrush_O1

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PrivPermSettingActivity : NoTitleBarBaseActivity(), View.OnClickListener {

    companion object {
        private const val REQUEST_CODE_LOCATION = 1
        private const val REQUEST_CODE_CAMERA = 2
        private const val REQUEST_CODE_ALBUM = 3
    }

    /**
     * Location counts as granted only when both coarse and fine are held, because checkPermission
     * tests every entry of the array.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    private val camera = arrayOf(Manifest.permission.CAMERA)
    private val album = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main_frg_mine_ac_priv_set)
    }

    /**
     * Also attaches the click listener, so the three views react to taps only after the first
     * onResume. When any permission in the group is missing, it leaves the view's color and text
     * as they are.
     */
    private fun checkState(tv: TextView, permission: Array<out String>) {
        tv.setOnClickListener(this@PrivPermSettingActivity)
        if (checkPermission(permission).isEmpty()) {
            tv.setTextColor(resources.getColor(R.color.gray_99))
            tv.setText(R.string.has_grant)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.location_tv -> {
                if (checkPermission(location).isNotEmpty()) {  // 未授权 去授权
                    // Request code 1 must match the case in onRequestPermissionsResult that
                    // refreshes the location view; camera uses 2 and album uses 3 in the same way.
                    requestPermission(location, 1)
                }else{
                    launchPermission()
                }
            }

            R.id.camera_tv -> {
                if (checkPermission(camera).isNotEmpty()) {
                    requestPermission(camera, 2)
                }else{
                    launchPermission()
                }
            }

            R.id.album_tv -> {
                if (checkPermission(album).isNotEmpty()) {
                    requestPermission(album, 3)
                }else{
                    launchPermission()
                }
            }
        }
    }
    private fun launchPermission() {
        // Opens the system app details page for this package, where the user can change granted
        // permissions; returning here triggers onResume, which refreshes all three views.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName") // 根据包名跳转到系统自带的应用程序信息界面
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Returns the entries not yet granted, in input order; an empty list means the whole group is
     * granted. Example: location with coarse granted and fine denied gives a list holding only
     * ACCESS_FINE_LOCATION.
     */
    private fun checkPermission(permissions: Array<out String>): List<String> {
        val list = mutableListOf<String>()
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Filters the same way as checkPermission, so the system dialog asks only for the missing
     * entries, and the request call is skipped entirely when none are missing.
     */
    private fun requestPermission(permissions: Array<out String>, requestCode: Int) {
        val list = mutableListOf<String>()
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                list.add(it)
            }
        }
        if (list.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, list.toTypedArray(), requestCode)
        }
    }

    override fun onResume() {
        super.onResume()
        checkState(findViewById<TextView>(R.id.location_tv), location)
        checkState(findViewById<TextView>(R.id.camera_tv), camera)
        checkState(findViewById<TextView>(R.id.album_tv), album)
    }

    /**
     * Ignores grantResults and re-reads the live permission state instead, so a partial grant such
     * as coarse without fine leaves the location view unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                checkState(findViewById<TextView>(R.id.location_tv), location)
            }
            2 -> {
                checkState(findViewById<TextView>(R.id.camera_tv), camera)
            }
            3 -> {
                checkState(findViewById<TextView>(R.id.album_tv), album)
            }
        }
    }
}
