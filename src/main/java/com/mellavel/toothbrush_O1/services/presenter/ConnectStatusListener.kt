/*
 * Reacts to connection status changes reported by the Bluetooth library. On a disconnect it marks
 * the cached base and charge-light info invalid, resets mCode and mIsConnected, and runs each
 * queued disconnect action once. Every status change then posts CONNECT_STATE_CHANGED with the
 * presenter's current mIsConnected.
 */
package com.mellavel.toothbrush_O1.services.presenter

import com.mellavel.toothbrush_O1.utils.BusEvent
import com.mellavel.toothbrush_O1.utils.EventBus
import com.mellavel.toothbrush_O1.utils.Log
import com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener

class ConnectStatusListener(private val presenter: BleServicePresenter) : BleConnectStatusListener() {
        override fun onConnectStatusChanged(mac: String, status: Int) {
            Log.i("ble_t", "onConnectStatusChanged, mac:" + mac + ", status:" + status)
            // 一些重连
            if (STATUS_DISCONNECTED == status) {
                presenter.mBrushBaseInfo.volid=false
                presenter.mCode = -10000000
                presenter.mCharLightInfo.valid = false
                presenter.mIsConnected = false
                val disRuns = presenter.mDisconnectRun.values
                for (run in disRuns) {
                    Log.i("ble_t", "onConnectStatusChanged, mac:" + mac + ", start connect")
                    run.run()
                }
                // Cleared after running, so each queued action fires for one disconnect only.
                presenter.mDisconnectRun.clear()
            }
            // For a status other than disconnect, mIsConnected is posted as it stands, since this
            // listener never sets it to true.
            EventBus.post(EventBus.EventObject(BusEvent.CONNECT_STATE_CHANGED,presenter.mIsConnected))
        }
    }
