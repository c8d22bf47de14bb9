// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.connect.response;

/** Result of a read, on the main thread. data is never null; it is empty when the read failed. */
public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
