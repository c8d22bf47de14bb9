/*
 * Gates Bluetooth actions and location access behind permission and state checks, showing a dialog
 * or toast when a check fails. checkBleStatusBeforeAction runs its checks in a fixed order and
 * only invokes the caller's action if all pass. requestLocationPermission explains the need in a
 * dialog, then either opens the app's system settings page or asks for both location permissions
 * at runtime. The result of that request comes back in onRequestPermissionsResult, which records
 * through DataUtils that a request was made; requestLocationPermission reads that record on its
 * next call.
 */
package com.mellavel.toothbrush_O1.ui.fragment

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.fragments.BrushBaseFragment
import com.mellavel.toothbrush_O1.utils.DataUtils
import com.mellavel.toothbrush_O1.utils.PermissionUtils
import com.mellavel.toothbrush_O1.widgets.TDialog
import com.mellavel.toothbrush_O1.widgets.TDialog.OnButtonClick
import com.mellavel.toothbrush_O1.widgets.ToastUtils

open class BlePermissionFragment : BrushBaseFragment() {
    companion object {
        private const val REQUEST_CODE_PERMISSION_LOCATION = 0x01
    }

    /**
     * Resolved lazily on first use, so requireContext() runs only once the fragment is attached;
     * the cast assumes the Bluetooth system service is a BluetoothManager.
     */
    private val mBleAdapter: BluetoothAdapter by lazy {
        requireContext().getSystemService(Context.BLUETOOTH_SERVICE).run {
            this as BluetoothManager
            adapter
        }
    }

    /**
     * The checks run in order: scan/connect permission, adapter enabled, then connection unless
     * isCheckConnect is false; the first failing check shows its prompt and returns without
     * running action. For example, with permission granted and Bluetooth on but no device
     * connected, a default call shows the not-connected toast, while passing false runs action
     * anyway.
     */
    open fun checkBleStatusBeforeAction(isCheckConnect: Boolean = true, action: () -> Unit) {
        if (!PermissionUtils.hasBleScanConnectPermission(requireContext())) {
            showBlePermission()
            return
        }
        if (!mBleAdapter.isEnabled) {
            ToastUtils.show(requireContext(), R.string.p_turnon_ble_dev)
            return
        }
        if (!isCheckConnect) {
            action.invoke()
            return
        }
        if (isConnected()) {
            action.invoke()
        } else {
            app.showToast(R.string.device_not_connect_tip)
        }
    }

    /**
     * The dialog is given a single button label; any click dismisses it and opens this app's
     * details page in system settings, where the Bluetooth permissions can be granted by hand.
     */
    private fun showBlePermission() {
        val tDialog = TDialog(requireContext()).apply {
            setTitle(getString(R.string.ble_warning))
            setMessage(getString(R.string.p_open_ble_permission_android12))
            setButton(getString(R.string.go_setting), null)
            setOnButtonClick(object : OnButtonClick {
                override fun onClick(index: Int) {
                    dismiss()
                    //  前往系统权限设置界面，授予所需权限
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + requireContext().packageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }

            })
        }
        tDialog.show()
    }

    /**
     * Returns at once when detached; the dialog appears when either coarse or fine location is
     * missing, and nothing happens when both are granted.
     */
    open fun requestLocationPermission() {
        val activity = activity ?: return
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showLocationRequestDialog {
                // Once a request has been recorded and the system no longer offers a rationale for
                // coarse location, a runtime request would be denied without asking, so the user
                // is sent to settings instead; otherwise both permissions are requested together
                // and answered in onRequestPermissionsResult.
                if (DataUtils.getRequestLocation().isNotBlank() && !ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                ) {
                    //  前往系统权限设置界面，授予所需权限
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + activity.packageName)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ), REQUEST_CODE_PERMISSION_LOCATION
                    )
                }
            }
        }
    }

    private fun showLocationRequestDialog(positiveCallback: () -> Unit) {
        val tDialog = TDialog(requireContext()).apply {
            setTitle(getString(R.string.home_location_permission))
            setMessage(getString(R.string.home_location_permission_tip))
            setButton(getString(R.string.const_label_cancel), getString(R.string.go_setting))
            setOnButtonClick(object : OnButtonClick {
                override fun onClick(index: Int) {
                    dismiss()
                    // Only button index 1 runs positiveCallback; any other index just closes the
                    // dialog.
                    if (index == 1) {
                        positiveCallback()
                    }
                }
            })
        }
        tDialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_PERMISSION_LOCATION -> {
                val activity = activity ?: return
                // Reads the current permission state rather than grantResults, and either coarse
                // or fine being granted is enough to call app.location().
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    app.location()
                }
                // Saved whether or not anything was granted, so the next requestLocationPermission
                // call sees a prior request and may route to settings.
                DataUtils.saveRequestLocation(true)
            }
        }
    }
}
