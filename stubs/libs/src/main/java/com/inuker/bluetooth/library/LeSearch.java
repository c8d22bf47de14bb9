// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.List;

/** Runs one LE scan at a time through BluetoothLeScanner. Used on the main thread only. */
final class LeSearch {
    private final Handler main;
    private Session session;

    LeSearch(Handler main) {
        this.main = main;
    }

    void start(BluetoothAdapter adapter, SearchRequest request, final SearchResponse response) {
        // A new search replaces a running one, which is reported as canceled.
        stop();
        if (response == null) {
            return;
        }
        // Only the LE duration is read from the request, and only one LE scan is run.
        // BluetoothKit, unlike this stub, also runs classic discovery tasks from a SearchRequest
        // and repeats each task the number of times given to it.
        int duration = request != null ? request.getLeDuration() : 0;
        BluetoothLeScanner scanner = null;
        try {
            if (adapter != null && adapter.isEnabled()) {
                scanner = adapter.getBluetoothLeScanner();
            }
        } catch (SecurityException ignored) {
            scanner = null;
        }
        if (scanner == null || duration <= 0) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    response.onSearchStopped();
                }
            });
            return;
        }

        final Session s = new Session(scanner, response);
        session = s;
        main.post(new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
            }
        });
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        try {
            // No filters (null, not an empty list): every advertising device is reported.
            scanner.startScan(null, settings, s.callback);
        } catch (SecurityException | IllegalStateException e) {
            finish(s, false);
            return;
        }
        main.postDelayed(s.timeout, duration);
    }

    /** Ends the running search, if any, and reports it as canceled. */
    void stop() {
        Session s = session;
        if (s != null) {
            finish(s, true);
        }
    }

    private void finish(final Session s, final boolean canceled) {
        if (session != s) {
            return;
        }
        session = null;
        main.removeCallbacks(s.timeout);
        try {
            s.scanner.stopScan(s.callback);
        } catch (SecurityException | IllegalStateException ignored) {
            // Adapter already off or permission gone: the scan is over anyway.
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    s.response.onSearchCanceled();
                } else {
                    s.response.onSearchStopped();
                }
            }
        });
    }

    private final class Session {
        final BluetoothLeScanner scanner;
        final SearchResponse response;

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                finish(Session.this, false);
            }
        };

        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                found(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                if (results != null) {
                    for (ScanResult r : results) {
                        found(r);
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(Session.this, false);
                    }
                });
            }
        };

        Session(BluetoothLeScanner scanner, SearchResponse response) {
            this.scanner = scanner;
            this.response = response;
        }

        private void found(ScanResult result) {
            if (result == null || result.getDevice() == null) {
                return;
            }
            final SearchResult item = new SearchResult(result);
            main.post(new Runnable() {
                @Override
                public void run() {
                    // Results that arrive after the search ended are dropped.
                    if (session == Session.this) {
                        response.onDeviceFounded(item);
                    }
                }
            });
        }
    }
}
