// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/** Result of a connect, on the main thread: REQUEST_SUCCESS with the profile, or a failure with null. */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
