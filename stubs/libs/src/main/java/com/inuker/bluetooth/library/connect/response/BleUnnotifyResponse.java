// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.connect.response;

/** Result of turning an indication off, on the main thread. */
public interface BleUnnotifyResponse {
    void onResponse(int code);
}
