// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bluetooth LE client over Android's public BLE API: LE search, GATT connect, read, write,
 * indications and MTU. Every response and listener call is delivered on the main thread. GATT
 * operations on one device run one at a time, in the order they were asked for; asked while the
 * device is still connecting, they wait for the connection; asked while it is disconnected, they
 * fail with {@link Constants#REQUEST_FAILED}.
 */
public class BluetoothClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LeSearch search = new LeSearch(main);
    private final Map<String, GattConnection> connections = new ConcurrentHashMap<>();

    public BluetoothClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    // ---------------------------------------------------------------- search

    /** Starts an LE scan for the request's duration; a running search is canceled first. */
    public void search(final SearchRequest request, final SearchResponse response) {
        onMain(new Runnable() {
            @Override
            public void run() {
                search.start(adapter(), request, response);
            }
        });
    }

    /** Stops the running search, which then reports onSearchCanceled. */
    public void stopSearch() {
        onMain(new Runnable() {
            @Override
            public void run() {
                search.stop();
            }
        });
    }

    // ---------------------------------------------------------------- connection

    /**
     * Connects to the device and discovers its services. The response gets REQUEST_SUCCESS and the
     * profile, or REQUEST_FAILED and null. Already connected: success at once with the profile.
     */
    public void connect(final String mac, final BleConnectResponse response) {
        onMain(new Runnable() {
            @Override
            public void run() {
                GattConnection c = connection(mac, true);
                if (c == null) {
                    if (response != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                response.onResponse(Constants.REQUEST_FAILED, null);
                            }
                        });
                    }
                    return;
                }
                c.connect(adapter(), response);
            }
        });
    }

    /** Disconnects and closes the link; pending requests fail. */
    public void disconnect(final String mac) {
        onMain(new Runnable() {
            @Override
            public void run() {
                GattConnection c = connection(mac, false);
                if (c != null) {
                    c.disconnect();
                }
            }
        });
    }

    /**
     * {@link Constants#STATUS_CONNECTED} (2) once services are discovered,
     * {@link Constants#STATUS_CONNECTING} (1) while connecting, else
     * {@link Constants#STATUS_DISCONNECTED} (0).
     */
    public int getConnectStatus(String mac) {
        GattConnection c = connection(mac, false);
        return c != null ? c.getStatus() : Constants.STATUS_DISCONNECTED;
    }

    /** Adds a listener for this device's connection changes; it stays until the client is gone. */
    public void registerConnectStatusListener(final String mac, final BleConnectStatusListener listener) {
        onMain(new Runnable() {
            @Override
            public void run() {
                GattConnection c = connection(mac, true);
                if (c != null) {
                    c.addStatusListener(listener);
                }
            }
        });
    }

    // ---------------------------------------------------------------- GATT operations

    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        submit(mac, GattConnection.Op.mtu(mtu, response));
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        submit(mac, service, character, GattConnection.Op.read(service, character, response));
    }

    /** Writes with response, or without when the characteristic only allows that. */
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        submit(mac, service, character, GattConnection.Op.write(service, character, value, response));
    }

    /**
     * Turns on indications (setCharacteristicNotification plus the CCC descriptor). The response's
     * onResponse tells the result; onNotify then gets every value of that characteristic.
     */
    public void indicate(String mac, UUID service, UUID character, BleNotifyResponse response) {
        submit(mac, service, character, GattConnection.Op.indicate(service, character, response));
    }

    /** Turns indications off again and stops delivering that characteristic's values. */
    public void unindicate(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        submit(mac, service, character, GattConnection.Op.unindicate(service, character, response));
    }

    /**
     * Drops requests for this device that are queued but not yet started, without answering
     * them. type 0 drops all; 1 reads, 2 writes, 3 indicate/unindicate, 4 MTU requests.
     */
    public void clearRequest(final String mac, final int type) {
        onMain(new Runnable() {
            @Override
            public void run() {
                GattConnection c = connection(mac, false);
                if (c != null) {
                    c.clearRequests(type);
                }
            }
        });
    }

    /**
     * Discovers the connected device's services again and keeps the new list as its profile.
     * Android's own GATT cache cannot be cleared through its public API.
     */
    public void refreshCache(String mac) {
        submit(mac, GattConnection.Op.discover());
    }

    // ---------------------------------------------------------------- helpers

    private void submit(String mac, UUID service, UUID character, GattConnection.Op op) {
        if (service == null || character == null) {
            op.respond(main, Constants.REQUEST_FAILED, null, null);
            return;
        }
        submit(mac, op);
    }

    private void submit(final String mac, final GattConnection.Op op) {
        onMain(new Runnable() {
            @Override
            public void run() {
                GattConnection c = connection(mac, false);
                if (c == null) {
                    op.respond(main, Constants.REQUEST_FAILED, null, null);
                } else {
                    c.enqueue(op);
                }
            }
        });
    }

    private GattConnection connection(String mac, boolean create) {
        if (mac == null) {
            return null;
        }
        String key = mac.trim().toUpperCase(Locale.US);
        if (!BluetoothAdapter.checkBluetoothAddress(key)) {
            return null;
        }
        GattConnection c = connections.get(key);
        if (c == null && create) {
            c = new GattConnection(context, key, main);
            connections.put(key, c);
        }
        return c;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }
}
