// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * Search events, delivered on the main thread. A search ends with exactly one of
 * onSearchStopped (its time ran out, it could not run, or the scan failed) or onSearchCanceled
 * (ended by stopSearch or by a newer search).
 */
public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
