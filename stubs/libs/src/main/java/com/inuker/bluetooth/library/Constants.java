// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothProfile;

/**
 * Result and status codes. Request results: 0 is success, anything else a failure. Connection
 * statuses use the same numbers as {@link BluetoothProfile}'s STATE_* values, both for
 * {@link BluetoothClient#getConnectStatus(String)} and for connect status listeners.
 */
public final class Constants {
    private Constants() {
    }

    /** A request finished successfully. */
    public static final int REQUEST_SUCCESS = 0;
    /** A request failed: not connected, unknown service or characteristic, or a GATT error. */
    public static final int REQUEST_FAILED = -1;

    /** Not connected. */
    public static final int STATUS_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED; // 0
    /** Connecting, or connected with services not yet discovered. */
    public static final int STATUS_CONNECTING = BluetoothProfile.STATE_CONNECTING; // 1
    /** Connected and services discovered. */
    public static final int STATUS_CONNECTED = BluetoothProfile.STATE_CONNECTED; // 2
}
