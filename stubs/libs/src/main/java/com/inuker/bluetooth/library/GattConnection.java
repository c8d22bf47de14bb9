// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written for this project from the
// app's calls; it is not the original library.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GATT link to one device: connect, service discovery, and a queue that runs one GATT
 * operation at a time. All state is touched on the main thread only: GATT callbacks are posted
 * there, and every answer to the app is posted there too.
 */
final class GattConnection {
    /** Client Characteristic Configuration descriptor. */
    static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Operation kinds; also the type numbers clearRequest accepts (0 = all).
    static final int OP_READ = 1;
    static final int OP_WRITE = 2;
    static final int OP_NOTIFY = 3;
    static final int OP_MTU = 4;
    static final int OP_DISCOVER = 5;

    private final Context context;
    private final String mac;
    private final Handler main;
    private final List<BleConnectStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();
    private final List<BleConnectResponse> connectResponses = new ArrayList<>();
    private final ArrayDeque<Op> queue = new ArrayDeque<>();
    private final BluetoothGattCallback callback = new Callback();

    private Op current;
    private BluetoothGatt gatt;
    private boolean linkUp;
    private BleGattProfile profile;
    private volatile int state = Constants.STATUS_DISCONNECTED;

    GattConnection(Context context, String mac, Handler main) {
        this.context = context;
        this.mac = mac;
        this.main = main;
    }

    int getStatus() {
        return state;
    }

    void addStatusListener(BleConnectStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    // ---------------------------------------------------------------- connect / disconnect

    void connect(BluetoothAdapter adapter, final BleConnectResponse response) {
        // This stub takes no connect options, so it has no connect timeout and no retry. A connect
        // that never gets a state callback stays at STATUS_CONNECTING until disconnect() is
        // called. BluetoothKit, unlike this, retries and times out a connect as its
        // BleConnectOptions say.
        if (state == Constants.STATUS_CONNECTED) {
            final BleGattProfile p = profile;
            if (response != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onResponse(Constants.REQUEST_SUCCESS, p);
                    }
                });
            }
            return;
        }
        if (response != null) {
            connectResponses.add(response);
        }
        if (state == Constants.STATUS_CONNECTING) {
            return; // joins the connect already under way
        }
        state = Constants.STATUS_CONNECTING;
        linkUp = false;
        BluetoothGatt g = null;
        try {
            BluetoothDevice device = adapter != null ? adapter.getRemoteDevice(mac) : null;
            if (device != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    g = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    g = device.connectGatt(context, false, callback);
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            g = null;
        }
        if (g == null) {
            teardown(false);
            return;
        }
        gatt = g;
    }

    void disconnect() {
        teardown(true);
    }

    /**
     * Drops the link: closes the gatt, fails every queued operation and waiting connect, forgets
     * indications, and tells the status listeners if the device had been connected.
     */
    private void teardown(boolean callDisconnect) {
        BluetoothGatt g = gatt;
        boolean wasConnected = state == Constants.STATUS_CONNECTED;
        gatt = null;
        linkUp = false;
        profile = null;
        state = Constants.STATUS_DISCONNECTED;
        if (g != null) {
            // Callbacks from this gatt are ignored from now on, since it is no longer 'gatt'.
            try {
                if (callDisconnect) {
                    g.disconnect();
                }
            } catch (SecurityException ignored) {
                // fall through to close
            }
            try {
                g.close();
            } catch (SecurityException ignored) {
                // nothing more can be done
            }
        }
        notifyResponses.clear();
        // Waiting connects are answered first: they were asked before any queued operation.
        final List<BleConnectResponse> waiting = new ArrayList<>(connectResponses);
        connectResponses.clear();
        if (!waiting.isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (BleConnectResponse r : waiting) {
                        r.onResponse(Constants.REQUEST_FAILED, null);
                    }
                }
            });
        }
        List<Op> pending = new ArrayList<>();
        if (current != null) {
            pending.add(current);
            current = null;
        }
        pending.addAll(queue);
        queue.clear();
        for (Op op : pending) {
            op.respond(main, Constants.REQUEST_FAILED, null, null);
        }
        if (wasConnected) {
            notifyStatus(Constants.STATUS_DISCONNECTED);
        }
    }

    private void notifyStatus(final int status) {
        for (final BleConnectStatusListener l : statusListeners) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onConnectStatusChanged(mac, status);
                }
            });
        }
    }

    private void onStateChange(BluetoothGatt g, int status, int newState) {
        if (g != gatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (state != Constants.STATUS_CONNECTING || linkUp) {
                return;
            }
            linkUp = true;
            boolean started;
            try {
                started = g.discoverServices();
            } catch (SecurityException e) {
                started = false;
            }
            if (!started) {
                teardown(true);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                || status != BluetoothGatt.GATT_SUCCESS) {
            teardown(newState != BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    private void onServices(BluetoothGatt g, int status) {
        if (g != gatt) {
            return;
        }
        if (state == Constants.STATUS_CONNECTING) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                teardown(true);
                return;
            }
            final BleGattProfile p = new BleGattProfile(g.getServices());
            profile = p;
            state = Constants.STATUS_CONNECTED;
            notifyStatus(Constants.STATUS_CONNECTED);
            final List<BleConnectResponse> waiting = new ArrayList<>(connectResponses);
            connectResponses.clear();
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (BleConnectResponse r : waiting) {
                        r.onResponse(Constants.REQUEST_SUCCESS, p);
                    }
                }
            });
            startNext();
        } else if (current != null && current.kind == OP_DISCOVER) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                profile = new BleGattProfile(g.getServices());
            }
            finish(current, code(status), null, null);
        }
    }

    // ---------------------------------------------------------------- operation queue

    void enqueue(Op op) {
        if (op.kind == OP_NOTIFY) {
            if (op.enable) {
                notifyResponses.put(key(op.service, op.character), (BleNotifyResponse) op.response);
            } else {
                notifyResponses.remove(key(op.service, op.character));
            }
        }
        if (state == Constants.STATUS_DISCONNECTED) {
            fail(op);
            return;
        }
        queue.add(op);
        startNext(); // waits while connecting; runs once services are discovered
    }

    /** Drops queued (not yet started) operations of the given kind, or all for 0, unanswered. */
    void clearRequests(int type) {
        Iterator<Op> it = queue.iterator();
        while (it.hasNext()) {
            Op op = it.next();
            if (type == 0 || op.kind == type) {
                it.remove();
                forgetFailedIndication(op);
            }
        }
    }

    private void startNext() {
        if (current != null || state != Constants.STATUS_CONNECTED || gatt == null) {
            return;
        }
        while (!queue.isEmpty()) {
            Op op = queue.poll();
            boolean started;
            try {
                started = begin(gatt, op);
            } catch (SecurityException e) {
                started = false;
            }
            if (started) {
                current = op;
                return;
            }
            fail(op);
        }
    }

    private void fail(Op op) {
        forgetFailedIndication(op);
        op.respond(main, Constants.REQUEST_FAILED, null, null);
    }

    private void forgetFailedIndication(Op op) {
        if (op.kind == OP_NOTIFY && op.enable) {
            String k = key(op.service, op.character);
            if (notifyResponses.get(k) == op.response) {
                notifyResponses.remove(k);
            }
        }
    }

    private void finish(Op op, int code, byte[] value, Integer mtu) {
        if (op != current) {
            return;
        }
        current = null;
        if (code != Constants.REQUEST_SUCCESS) {
            forgetFailedIndication(op);
        }
        op.respond(main, code, value, mtu);
        startNext();
    }

    @SuppressWarnings("deprecation")
    private static boolean begin(BluetoothGatt g, Op op) {
        if (op.kind == OP_MTU) {
            return g.requestMtu(op.mtu);
        }
        if (op.kind == OP_DISCOVER) {
            return g.discoverServices();
        }
        BluetoothGattService service = g.getService(op.service);
        BluetoothGattCharacteristic c = service != null ? service.getCharacteristic(op.character) : null;
        if (c == null) {
            return false;
        }
        switch (op.kind) {
            case OP_READ:
                return g.readCharacteristic(c);
            case OP_WRITE: {
                byte[] value = op.value != null ? op.value : new byte[0];
                int props = c.getProperties();
                int type = (props & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                        && (props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                        ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return g.writeCharacteristic(c, value, type) == BluetoothStatusCodes.SUCCESS;
                }
                c.setWriteType(type);
                c.setValue(value);
                return g.writeCharacteristic(c);
            }
            case OP_NOTIFY: {
                if (!g.setCharacteristicNotification(c, op.enable)) {
                    return false;
                }
                BluetoothGattDescriptor d = c.getDescriptor(CCC_DESCRIPTOR);
                if (d == null) {
                    return false;
                }
                byte[] value = op.enable
                        ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return g.writeDescriptor(d, value) == BluetoothStatusCodes.SUCCESS;
                }
                d.setValue(value);
                return g.writeDescriptor(d);
            }
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- GATT events (main thread)

    private void onRead(BluetoothGatt g, UUID service, UUID character, byte[] value, int status) {
        if (g == gatt && current != null && current.kind == OP_READ && current.matches(service, character)) {
            finish(current, code(status), value, null);
        }
    }

    private void onWrite(BluetoothGatt g, UUID service, UUID character, int status) {
        if (g == gatt && current != null && current.kind == OP_WRITE && current.matches(service, character)) {
            finish(current, code(status), null, null);
        }
    }

    private void onDescriptorWritten(BluetoothGatt g, UUID descriptor, UUID service, UUID character, int status) {
        if (g == gatt && current != null && current.kind == OP_NOTIFY
                && CCC_DESCRIPTOR.equals(descriptor) && current.matches(service, character)) {
            finish(current, code(status), null, null);
        }
    }

    private void onMtu(BluetoothGatt g, int mtu, int status) {
        if (g == gatt && current != null && current.kind == OP_MTU) {
            int c = code(status);
            finish(current, c, null, c == Constants.REQUEST_SUCCESS ? Integer.valueOf(mtu) : null);
        }
    }

    private void onChanged(BluetoothGatt g, UUID service, UUID character, byte[] value) {
        if (g != gatt || character == null) {
            return;
        }
        BleNotifyResponse r = null;
        UUID s = service;
        if (service != null) {
            r = notifyResponses.get(key(service, character));
        } else {
            for (Map.Entry<String, BleNotifyResponse> e : notifyResponses.entrySet()) {
                if (e.getKey().endsWith("/" + character)) {
                    r = e.getValue();
                    s = UUID.fromString(e.getKey().substring(0, e.getKey().indexOf('/')));
                    break;
                }
            }
        }
        if (r != null) {
            r.onNotify(s, character, value);
        }
    }

    private static int code(int gattStatus) {
        return gattStatus == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED;
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    private static UUID serviceOf(BluetoothGattCharacteristic c) {
        BluetoothGattService s = c != null ? c.getService() : null;
        return s != null ? s.getUuid() : null;
    }

    private static byte[] copy(byte[] v) {
        return v != null ? v.clone() : new byte[0];
    }

    /** Receives framework callbacks (any thread) and hands them to the main thread. */
    private final class Callback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    onStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    onServices(g, status);
                }
            });
        }

        // Before API 33 only this form is called; from 33 on the framework calls the one below.
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            postRead(g, c, copy(c.getValue()), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            postRead(g, c, copy(value), status);
        }

        private void postRead(final BluetoothGatt g, BluetoothGattCharacteristic c, final byte[] value,
                              final int status) {
            final UUID service = serviceOf(c);
            final UUID character = c.getUuid();
            main.post(new Runnable() {
                @Override
                public void run() {
                    onRead(g, service, character, value, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            final UUID service = serviceOf(c);
            final UUID character = c.getUuid();
            main.post(new Runnable() {
                @Override
                public void run() {
                    onWrite(g, service, character, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor d, final int status) {
            final UUID descriptor = d.getUuid();
            BluetoothGattCharacteristic c = d.getCharacteristic();
            final UUID service = serviceOf(c);
            final UUID character = c != null ? c.getUuid() : null;
            main.post(new Runnable() {
                @Override
                public void run() {
                    onDescriptorWritten(g, descriptor, service, character, status);
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    onMtu(g, mtu, status);
                }
            });
        }

        // Before API 33 only this form is called; from 33 on the framework calls the one below.
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            postChanged(g, c, copy(c.getValue()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            postChanged(g, c, copy(value));
        }

        private void postChanged(final BluetoothGatt g, BluetoothGattCharacteristic c, final byte[] value) {
            final UUID service = serviceOf(c);
            final UUID character = c.getUuid();
            main.post(new Runnable() {
                @Override
                public void run() {
                    onChanged(g, service, character, value);
                }
            });
        }
    }

    // ---------------------------------------------------------------- operations

    /** One queued GATT operation and the app's response object for it. */
    static final class Op {
        final int kind;
        final UUID service;
        final UUID character;
        final byte[] value;
        final boolean enable;
        final int mtu;
        final Object response;

        private Op(int kind, UUID service, UUID character, byte[] value, boolean enable, int mtu,
                   Object response) {
            this.kind = kind;
            this.service = service;
            this.character = character;
            this.value = value;
            this.enable = enable;
            this.mtu = mtu;
            this.response = response;
        }

        static Op read(UUID service, UUID character, BleReadResponse r) {
            return new Op(OP_READ, service, character, null, false, 0, r);
        }

        static Op write(UUID service, UUID character, byte[] value, BleWriteResponse r) {
            return new Op(OP_WRITE, service, character, value != null ? value.clone() : null, false, 0, r);
        }

        static Op indicate(UUID service, UUID character, BleNotifyResponse r) {
            return new Op(OP_NOTIFY, service, character, null, true, 0, r);
        }

        static Op unindicate(UUID service, UUID character, BleUnnotifyResponse r) {
            return new Op(OP_NOTIFY, service, character, null, false, 0, r);
        }

        static Op mtu(int mtu, BleMtuResponse r) {
            return new Op(OP_MTU, null, null, null, false, mtu, r);
        }

        static Op discover() {
            return new Op(OP_DISCOVER, null, null, null, false, 0, null);
        }

        boolean matches(UUID s, UUID c) {
            return character != null && character.equals(c) && (s == null || s.equals(service));
        }

        /** Posts the answer to the app's response object on the main thread. */
        void respond(Handler main, final int code, final byte[] data, final Integer newMtu) {
            if (response == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    switch (kind) {
                        case OP_READ:
                            ((BleReadResponse) response).onResponse(code, data != null ? data : new byte[0]);
                            break;
                        case OP_WRITE:
                            ((BleWriteResponse) response).onResponse(code);
                            break;
                        case OP_NOTIFY:
                            if (enable) {
                                ((BleNotifyResponse) response).onResponse(code);
                            } else {
                                ((BleUnnotifyResponse) response).onResponse(code);
                            }
                            break;
                        case OP_MTU:
                            ((BleMtuResponse) response).onResponse(code, newMtu);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
