// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

/**
 * For indicate: onResponse tells whether enabling worked; onNotify gets every value the device
 * then sends on that service and characteristic. Both on the main thread.
 */
public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
