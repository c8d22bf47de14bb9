// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.connect.listener;

/**
 * Told about connection changes of one device, on the main thread. status is
 * Constants.STATUS_CONNECTED once services are discovered, Constants.STATUS_DISCONNECTED when a
 * connected device is lost or disconnected.
 */
public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
