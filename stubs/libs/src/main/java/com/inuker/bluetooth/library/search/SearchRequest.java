// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.search;

/** What to search for: a Bluetooth LE scan of a given length. */
public class SearchRequest {
    private final int leDuration;

    private SearchRequest(int leDuration) {
        this.leDuration = leDuration;
    }

    /** Total length of the LE scan in milliseconds. */
    public int getLeDuration() {
        return leDuration;
    }

    public static class Builder {
        private int leDuration;

        public Builder() {
        }

        /** Adds an LE scan of the given length in milliseconds; several calls add up. */
        public Builder searchBluetoothLeDevice(int duration) {
            if (duration > 0) {
                leDuration += duration;
            }
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(leDuration);
        }
    }
}
