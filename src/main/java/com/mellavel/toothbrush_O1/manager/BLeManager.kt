/*
 * Wraps one shared BluetoothClient for BLE work with the brush: scanning, connecting, GATT read,
 * write and indicate, plus adapter and signal-strength helpers. initData must run before any
 * method that dereferences mClient with !!, or those calls throw NullPointerException. connect
 * records the address in mMac, and write, disConnect, clearRequest and refreshCache use that
 * stored address instead of taking one. disConnect blanks it, so the guarded calls skip their work
 * until the next connect.
 */
package com.mellavel.toothbrush_O1.manager

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import com.mellavel.toothbrush_O1.R
import com.mellavel.toothbrush_O1.services.BLeService
import com.mellavel.toothbrush_O1.utils.BleDataUtils
import com.mellavel.toothbrush_O1.utils.HexUtil
import com.mellavel.toothbrush_O1.utils.Log
import com.mellavel.toothbrush_O1.widgets.ToastUtils
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import com.inuker.bluetooth.library.connect.response.BleReadResponse
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.response.SearchResponse
import java.util.UUID

object BLeManager {
    var mClient: BluetoothClient? = null
    var mMac: String? = null
    private val mBleConnectOption: BleConnectOptions by lazy {
        BleConnectOptions.Builder()
            .setConnectRetry(3)
            .setConnectTimeout(8 * 1000)
            .setServiceDiscoverRetry(3)
            .setServiceDiscoverTimeout(20 * 1000)
            .build()
    }
    val ble_uuid_service = "01ff0100-ba5e-f4ee-5ca1-eb1e5e4b1ce0"
    val ble_uuid_write = "01ff0101-ba5e-f4ee-5ca1-eb1e5e4b1ce0"
    val ble_uuid_indicate = "01ff0101-ba5e-f4ee-5ca1-eb1e5e4b1cf0"
    /**
     * These are standard 16-bit Bluetooth SIG UUIDs written in base-UUID form, kept next to the
     * custom 128-bit service and characteristics above.
     */
    val ble_uuid_service_info = "0000180a-0000-1000-8000-00805f9b34fb"
    val ble_uuid_service_dianliang = "0000180f-0000-1000-8000-00805f9b34fb"
    val ble_uuid_SoftwareRevision = "00002a28-0000-1000-8000-00805f9b34fb"
    val ble_uuid_HardwareRevision = "00002a27-0000-1000-8000-00805f9b34fb"
    val ble_uuid_FirmwareRevision = "00002a26-0000-1000-8000-00805f9b34fb"
    val ble_uuid_BatteryLevel = "00002a19-0000-1000-8000-00805f9b34fb"
    val ble_uuid_sn = "00002a25-0000-1000-8000-00805f9b34fb"
    /**
     * Call this before the other methods; it creates the client from the given context and also
     * initialises BLeService.
     */
    fun initData(context: Context) {
        mClient = BluetoothClient(context)
        BLeService.init(context)
    }

    fun search(resp: SearchResponse) {
        val request = SearchRequest.Builder()
            .searchBluetoothLeDevice(10000).build()
        mClient!!.search(request, resp)
    }

    fun stopSearch() {
        mClient!!.stopSearch()
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own toast. A
     * saved serial number must exist. The device must have an adapter, since isTurnONBluetooth
     * returns null without one. BLUETOOTH and BLUETOOTH_ADMIN must both be granted. Only then must
     * the adapter be enabled.
     */
    fun checkBleDeviceNormal(context: Activity): Boolean {
        if (BleDataUtils.getSn().isNullOrBlank()) {
            ToastUtils.show(context, R.string.p_bind_brush)
            return false
        }
        val isBleDevice = BLeManager.isTurnONBluetooth()
        if (isBleDevice == null) {
            ToastUtils.show(context, R.string.ble_no_support)
            return false
        }
        if (context.checkSelfPermission(android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show(context, R.string.p_open_ble_permission)
            return false
        } else if (!isBleDevice) {
            ToastUtils.show(context, R.string.p_turnon_ble_dev)
            return false
        }
        return true
    }

    fun isConnected(mac: String): Boolean {
        // 2 = connected
        return mClient?.getConnectStatus(mac) == 2
    }

    fun getConnectState(mac: String): Int {
        // Returns -1 when initData has not yet created the client.
        return mClient?.getConnectStatus(mac) ?: -1
    }

    fun connect(mac: String, response: BleConnectResponse?) {
        // The address is stored before connecting, so write and disConnect target this device even
        // while the connection is pending.
        mMac = mac
        mClient!!.connect(mac, BleConnectResponse { code, profile ->
            Log.i("des", "connect code $code, mac: $mac")
            // On success (code 0) an MTU of 192 is requested, and its result is only logged. The
            // caller's response below is invoked right away, without waiting for it.
            if (code == 0) {
                mClient!!.requestMtu(
                    mac,
                    192
                ) { code, data ->
                    Log.i("des", "--->request mtu, code: ${code}, data: ${data}")
                }
            }
            response?.onResponse(code, profile)
        })
    }

    fun disConnect(tag: String? = null) {
        if (!mMac.isNullOrBlank()) {
            Log.i("des", "disConnect tag $tag")
            mClient!!.disconnect(mMac)
            // The address is blanked rather than nulled, and isNullOrBlank treats both alike.
            // Repeated disConnect, clearRequest and refreshCache calls therefore do nothing until
            // connect sets a new address.
            mMac = ""
        }
    }

    fun indicate(mac: String, service: String, character: String, response: BleNotifyResponse) {
        // UUID.fromString throws IllegalArgumentException for a malformed string, and the same
        // holds in unIndicate, read and write.
        mClient!!.indicate(mac, UUID.fromString(service), UUID.fromString(character), response)
    }

    fun unIndicate(mac: String, service: String, character: String, callback: ((code: Int) -> Unit)? = null) {
        mClient!!.unindicate(mac, UUID.fromString(service), UUID.fromString(character))
        { code -> callback?.invoke(code) }
    }

    fun read(mac: String, service: String, character: String, response: BleReadResponse) {
        mClient!!.read(mac, UUID.fromString(service), UUID.fromString(character), response)
    }

    fun write(service: String, character: String, value: ByteArray, response: BleWriteResponse) {
        Log.i("des", "发送:" + HexUtil.formatHexString(value, true))
        // The target is mMac, the last address given to connect, not a caller-supplied one.
        mClient!!.write(mMac, UUID.fromString(service), UUID.fromString(character), value, response)
    }

    /**打开蓝牙**/
    fun turnOnBluetooth(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return bluetoothAdapter?.enable() ?: false
    }

    /***判断蓝牙是否打开***/
    fun isTurnONBluetooth(): Boolean? {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return bluetoothAdapter?.isEnabled
    }

    fun clearRequest(type: Int) {
        if (!mMac.isNullOrBlank()) {
            mClient!!.clearRequest(mMac, type)
        }
    }

    fun refreshCache() {
        if (!mMac.isNullOrBlank()) {
            mClient!!.refreshCache(mMac)
        }
    }

    /**
     * Maps a dBm reading to a level from 1 to 4, and the first matching band wins: -85 gives 1,
     * -75 gives 2, -65 gives 3 and -50 gives 4.
     */
    fun getRssi4Level(rssi: Int): Int {
        if (rssi < -80) {
            return 1
        } else if (-80 <= rssi && rssi < -68) {
            return 2
        } else if (-70 <= rssi && rssi < -58) {
            return 3
        }
        return 4
    }
}
