// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The services (with their characteristics) found on a connected device. */
public class BleGattProfile {
    private final List<BluetoothGattService> services;

    public BleGattProfile(List<BluetoothGattService> services) {
        this.services = services != null
                ? Collections.unmodifiableList(new ArrayList<>(services))
                : Collections.<BluetoothGattService>emptyList();
    }

    /** Never null; empty when the device has no services. */
    public List<BluetoothGattService> getServices() {
        return services;
    }
}
