// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.connect.response;

/** Result of a write, on the main thread. */
public interface BleWriteResponse {
    void onResponse(int code);
}
