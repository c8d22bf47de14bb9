// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.connect.response;

/** Result of an MTU request, on the main thread: the MTU in force on success, null on failure. */
public interface BleMtuResponse {
    void onResponse(int code, Integer mtu);
}
