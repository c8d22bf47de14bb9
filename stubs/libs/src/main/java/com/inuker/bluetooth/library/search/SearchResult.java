// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

/**
 * One device seen by a search. Two results are equal when they are for the same device address,
 * so repeated reports of one device compare equal.
 */
public class SearchResult {
    public final BluetoothDevice device;
    public final int rssi;
    /** The raw advertisement bytes, or null when there were none. */
    public final byte[] scanRecord;
    private final String name;

    public SearchResult(ScanResult result) {
        this.device = result.getDevice();
        this.rssi = result.getRssi();
        ScanRecord record = result.getScanRecord();
        this.scanRecord = record != null ? record.getBytes() : null;
        String n = null;
        try {
            n = device != null ? device.getName() : null;
        } catch (SecurityException ignored) {
            // BLUETOOTH_CONNECT not granted: fall back to the advertised name.
        }
        if ((n == null || n.isEmpty()) && record != null) {
            n = record.getDeviceName();
        }
        this.name = n;
    }

    /** The device name, or null when neither the system nor the advertisement knows it. */
    public String getName() {
        return name;
    }

    /** The device's MAC address. */
    public String getAddress() {
        return device != null ? device.getAddress() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SearchResult)) {
            return false;
        }
        String a = getAddress();
        String b = ((SearchResult) o).getAddress();
        return a != null && a.equals(b);
    }

    @Override
    public int hashCode() {
        String a = getAddress();
        return a != null ? a.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SearchResult{name=" + name + ", address=" + getAddress() + ", rssi=" + rssi + "}";
    }
}
