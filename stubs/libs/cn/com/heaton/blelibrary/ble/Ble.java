// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary): only the members this app calls, written from its callers.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.BleFactory;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

/**
 * The BLE singleton, built by Options.create. It scans with BluetoothLeScanner and keeps one BluetoothGatt per
 * connected address. Every event reaches the app on the main thread, through the callback given to the call and
 * through the Options' wrapper callback. GATT operations are not queued: a call made while another is pending
 * gets false back from BluetoothGatt.
 */
public final class Ble<T extends BleDevice> {
    private static final Options OPTIONS = new Options();
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static Ble<?> instance;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, T> devices = new ConcurrentHashMap<>();
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final BleRequest bleRequest = new BleRequest();
    private final Runnable stopScanRunnable = this::stopScan;
    private volatile boolean scanning;
    private BleScanCallback<T> scanCallback;
    private BleStatusCallback bleStatusCallback;

    private Ble(Context context) {
        this.context = context;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (bleStatusCallback != null && (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF)) {
                    bleStatusCallback.onBluetoothStatusChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        return (Ble<T>) instance;
    }

    public static Options options() {
        return OPTIONS;
    }

    @SuppressWarnings("unchecked")
    private BleWrapperCallback<T> wrapper() {
        return (BleWrapperCallback<T>) OPTIONS.bleWrapperCallback;
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void setBleStatusCallback(BleStatusCallback callback) {
        bleStatusCallback = callback;
    }

    public BleRequest getBleRequest() {
        return bleRequest;
    }

    // ---- scanning ----

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        @SuppressWarnings("unchecked")
        public void onScanResult(int callbackType, ScanResult result) {
            if (!scanning) return;
            android.bluetooth.le.ScanRecord record = result.getScanRecord();
            String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : result.getDevice().getName();
            // The app's factory takes a non-null name, so devices that advertise none are not reported.
            if (name == null) return;
            byte[] bytes = record == null ? new byte[0] : record.getBytes();
            // One object per address, so the state of a connected device shows in later scan results too.
            T device = devices.computeIfAbsent(result.getDevice().getAddress(), address -> (T) OPTIONS.factory.create(address, name));
            device.setScanRecord(new ScanRecord(bytes));
            BleScanCallback<T> callback = scanCallback;
            post(() -> {
                callback.onLeScan(device, result.getRssi(), bytes);
                wrapper().onLeScan(device, result.getRssi(), bytes);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            handler.removeCallbacks(stopScanRunnable);
            BleScanCallback<T> callback = scanCallback;
            post(() -> callback.onScanFailed(errorCode));
        }
    };

    /** Scans until stopScan or for scanPeriod ms when it is positive. */
    public void startScan(BleScanCallback<T> callback, long scanPeriod) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            post(() -> callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR));
            return;
        }
        if (scanning) stopScan();
        scanCallback = callback;
        scanning = true;
        scanner.startScan(leScanCallback);
        post(() -> {
            callback.onStart();
            wrapper().onStart();
        });
        if (scanPeriod > 0) handler.postDelayed(stopScanRunnable, scanPeriod);
    }

    public void stopScan() {
        if (!scanning) return;
        scanning = false;
        handler.removeCallbacks(stopScanRunnable);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(leScanCallback);
        BleScanCallback<T> callback = scanCallback;
        post(() -> {
            callback.onStop();
            wrapper().onStop();
        });
    }

    public boolean isScanning() {
        return scanning;
    }

    // ---- connections ----

    /** CONNECTING, then after service discovery CONNECTED and onReady. A device with a connection under way is ignored. */
    public void connect(T device, BleConnectCallback<T> callback) {
        if (device == null || links.containsKey(device.getBleAddress())) return;
        String address = device.getBleAddress();
        devices.put(address, device);
        Link link = new Link(device, callback);
        links.put(address, link);
        setState(link, BluetoothProfile.STATE_CONNECTING);
        open(link);
    }

    private void open(Link link) {
        BluetoothDevice remote = adapter.getRemoteDevice(link.device.getBleAddress());
        link.gatt = remote.connectGatt(context, OPTIONS.autoConnect, link, BluetoothDevice.TRANSPORT_LE);
        handler.postDelayed(link.timeout, OPTIONS.connectTimeout);
    }

    public void disconnect(T device) {
        disconnect(device, null);
    }

    /** A device still connecting is cancelled (onConnectCancel); the callback, when given, gets the state change. */
    public void disconnect(T device, BleConnectCallback<T> callback) {
        Link link = link(device);
        if (link == null) return;
        if (callback != null) link.connect = callback;
        boolean connecting = link.device.isConnecting();
        close(link);
        if (connecting) post(() -> link.connect.onConnectCancel(link.device));
    }

    public void disconnectAll() {
        for (Link link : new ArrayList<>(links.values())) disconnect(link.device, null);
    }

    private void setState(Link link, int state) {
        link.device.setConnectionState(state);
        post(() -> {
            link.connect.onConnectionChanged(link.device);
            wrapper().onConnectionChanged(link.device);
        });
    }

    private void close(Link link) {
        if (!links.remove(link.device.getBleAddress(), link)) return;
        handler.removeCallbacks(link.timeout);
        if (link.gatt != null) {
            link.gatt.disconnect();
            link.gatt.close();
        }
        setState(link, BluetoothProfile.STATE_DISCONNECTED);
    }

    private void fail(Link link, int errorCode) {
        post(() -> link.connect.onConnectFailed(link.device, errorCode));
        close(link);
    }

    // ---- reads, writes, notifications, MTU ----

    /** The connection of a device; callers may pass null. */
    private Link link(T device) {
        return device == null ? null : links.get(device.getBleAddress());
    }

    private BluetoothGattCharacteristic find(Link link, UUID service, UUID characteristic) {
        BluetoothGattService s = link == null || link.gatt == null ? null : link.gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    /** Reads the Options' read characteristic in the Options' service. */
    public boolean read(T device, BleReadCallback<T> callback) {
        Link link = link(device);
        BluetoothGattCharacteristic c = find(link, OPTIONS.uuidService, OPTIONS.uuidReadCha);
        if (c == null) return false;
        link.read = callback;
        return link.gatt.readCharacteristic(c);
    }

    /** Writes the Options' write characteristic in the Options' service. */
    public boolean write(T device, byte[] data, BleWriteCallback<T> callback) {
        return writeByUuid(device, data, OPTIONS.uuidService, OPTIONS.uuidWriteCha, callback);
    }

    @SuppressWarnings("deprecation")
    public boolean writeByUuid(T device, byte[] data, UUID serviceUuid, UUID characteristicUuid, BleWriteCallback<T> callback) {
        Link link = link(device);
        BluetoothGattCharacteristic c = find(link, serviceUuid, characteristicUuid);
        if (c == null) return false;
        link.writes.put(characteristicUuid, callback);
        c.setValue(data);
        return link.gatt.writeCharacteristic(c);
    }

    /** Enables (or disables) every notify or indicate characteristic of the Options' service. */
    public void enableNotify(T device, boolean enable, BleNotifyCallback<T> callback) {
        Link link = link(device);
        BluetoothGattService s = link == null || link.gatt == null ? null : link.gatt.getService(OPTIONS.uuidService);
        List<BluetoothGattCharacteristic> list = new ArrayList<>();
        if (s != null) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) list.add(c);
            }
        }
        setNotify(device, link, enable, list, callback);
    }

    public void enableNotifyByUuid(T device, boolean enable, UUID serviceUuid, UUID characteristicUuid, BleNotifyCallback<T> callback) {
        Link link = link(device);
        BluetoothGattCharacteristic c = find(link, serviceUuid, characteristicUuid);
        setNotify(device, link, enable, c == null ? Collections.emptyList() : Collections.singletonList(c), callback);
    }

    /** Turns notifications on locally, then writes each 0x2902 descriptor one at a time (onDescriptorWrite moves on). */
    @SuppressWarnings("deprecation")
    private void setNotify(T device, Link link, boolean enable, List<BluetoothGattCharacteristic> list, BleNotifyCallback<T> callback) {
        if (list.isEmpty()) {
            notifyFailed(device, callback, BluetoothGatt.GATT_FAILURE);
            return;
        }
        synchronized (link) {
            link.notify = callback;
            link.notifyEnable = enable;
            link.descriptors.clear();
            for (BluetoothGattCharacteristic c : list) {
                BluetoothGattDescriptor d = c.getDescriptor(CCC_DESCRIPTOR);
                if (d == null || !link.gatt.setCharacteristicNotification(c, enable)) {
                    link.descriptors.clear();
                    notifyFailed(device, callback, BluetoothGatt.GATT_FAILURE);
                    return;
                }
                d.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        : (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                link.descriptors.add(d);
            }
            // A descriptor write still under way goes on with the new list when it completes.
            if (link.writing == null) writeNextDescriptor(link);
        }
    }

    /** Called holding the link's lock. */
    @SuppressWarnings("deprecation")
    private void writeNextDescriptor(Link link) {
        BluetoothGattDescriptor d = link.writing = link.descriptors.poll();
        if (d == null) {
            BleNotifyCallback<T> callback = link.notify;
            boolean enabled = link.notifyEnable;
            post(() -> {
                if (enabled) {
                    callback.onNotifySuccess(link.device);
                    wrapper().onNotifySuccess(link.device);
                } else {
                    wrapper().onNotifyCanceled(link.device);
                }
            });
        } else if (!link.gatt.writeDescriptor(d)) {
            link.writing = null;
            link.descriptors.clear();
            notifyFailed(link.device, link.notify, BluetoothGatt.GATT_FAILURE);
        }
    }

    private void notifyFailed(T device, BleNotifyCallback<T> callback, int code) {
        post(() -> {
            callback.onNotifyFailed(device, code);
            wrapper().onNotifyFailed(device, code);
        });
    }

    public boolean setMTU(String address, int mtu, BleMtuCallback<T> callback) {
        Link link = links.get(address);
        if (link == null || link.gatt == null) return false;
        link.mtu = callback;
        return link.gatt.requestMtu(mtu);
    }

    /** Gives the app the BluetoothGatt of a connected address (the OTA dialogs write it directly). */
    public final class BleRequest {
        public BluetoothGatt getBluetoothGatt(String address) {
            Link link = links.get(address);
            return link == null ? null : link.gatt;
        }
    }

    /** One connection: the device, the callbacks given for it, and the GATT events of its BluetoothGatt. */
    private final class Link extends BluetoothGattCallback {
        final T device;
        final ArrayDeque<BluetoothGattDescriptor> descriptors = new ArrayDeque<>();
        final Runnable timeout;
        volatile BluetoothGatt gatt;
        BleConnectCallback<T> connect;
        BleNotifyCallback<T> notify;
        BleReadCallback<T> read;
        // Write callbacks by characteristic, so that a write on one characteristic (e.g. OTA) is not reported to another's.
        final Map<UUID, BleWriteCallback<T>> writes = new ConcurrentHashMap<>();
        BleMtuCallback<T> mtu;
        boolean notifyEnable;
        BluetoothGattDescriptor writing;
        int retries = OPTIONS.connectFailedRetryCount;

        Link(T device, BleConnectCallback<T> connect) {
            this.device = device;
            this.connect = connect;
            timeout = () -> {
                if (device.isConnecting()) fail(this, BluetoothGatt.GATT_FAILURE);
            };
        }

        private boolean current() {
            return links.get(device.getBleAddress()) == this;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (!current()) return;
            BleLog.i(OPTIONS.logTAG, "onConnectionStateChange " + device.getBleAddress() + " status " + status + " state " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (status != BluetoothGatt.GATT_SUCCESS && device.isConnecting() && retries-- > 0) {
                    g.close();
                    handler.removeCallbacks(timeout);
                    open(this);
                } else if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(this, status);
                } else {
                    close(this);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (!current()) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(this, status);
                return;
            }
            handler.removeCallbacks(timeout);
            setState(this, BluetoothProfile.STATE_CONNECTED);
            post(() -> {
                wrapper().onServicesDiscovered(device, g);
                connect.onReady(device);
                wrapper().onReady(device);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            changed(c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            changed(c, value);
        }

        // The value is put back just before the callback, so each one sees its own frame even if the next has arrived.
        @SuppressWarnings("deprecation")
        private void changed(BluetoothGattCharacteristic c, byte[] value) {
            BleNotifyCallback<T> callback = notify;
            post(() -> {
                c.setValue(value);
                if (callback != null) callback.onChanged(device, c);
                wrapper().onChanged(device, c);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            read(c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            read(c, value, status);
        }

        @SuppressWarnings("deprecation")
        private void read(BluetoothGattCharacteristic c, byte[] value, int status) {
            BleReadCallback<T> callback = read;
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    c.setValue(value);
                    if (callback != null) callback.onReadSuccess(device, c);
                    wrapper().onReadSuccess(device, c);
                } else if (callback != null) {
                    callback.onReadFailed(device, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Null for writes the app made on the BluetoothGatt itself: only the wrapper hears of those.
            BleWriteCallback<T> callback = writes.remove(c.getUuid());
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (callback != null) callback.onWriteSuccess(device, c);
                    wrapper().onWriteSuccess(device, c);
                } else if (callback != null) {
                    callback.onWriteFailed(device, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) wrapper().onDescWriteSuccess(device, d);
                else wrapper().onDescWriteFailed(device, status);
            });
            synchronized (this) {
                if (d != writing) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeNextDescriptor(this);
                } else {
                    writing = null;
                    descriptors.clear();
                    notifyFailed(device, notify, status);
                }
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) wrapper().onDescReadSuccess(device, d);
                else wrapper().onDescReadFailed(device, status);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtuSize, int status) {
            BleMtuCallback<T> callback = mtu;
            post(() -> {
                if (callback != null) {
                    callback.onMtuChanged((BleDevice) device, mtuSize, status);
                    callback.onMtuChanged(device, mtuSize, status);
                }
                wrapper().onMtuChanged(device, mtuSize, status);
            });
        }
    }

    /** Settings of the library, set builder style before create(). The UUID setters also apply to later calls. */
    public static final class Options {
        /**
         * logBleEnable and throwBleException are only stored, and nothing in this stub reads them.
         * BleLog.i in onConnectionStateChange is called whatever the setting, and no exception is
         * ever thrown. In the library, these settings switch its logging and its exception
         * throwing.
         */
        boolean logBleEnable;
        boolean throwBleException;
        String logTAG = "AndroidBLE";
        boolean autoConnect;
        int connectFailedRetryCount;
        long connectTimeout = 10000;
        /**
         * scanPeriod is only stored. startScan here always takes its length from its own argument,
         * and no overload falls back on this value, whereas the library uses it as the default
         * scan length.
         */
        long scanPeriod;
        UUID uuidService;
        UUID uuidWriteCha;
        UUID uuidReadCha;
        UUID uuidNotifyCha;
        UUID uuidOtaWriteCha;
        BleFactory<?> factory;
        BleWrapperCallback<?> bleWrapperCallback = new BleWrapperCallback<>();

        public Options setLogBleEnable(boolean logBleEnable) { this.logBleEnable = logBleEnable; return this; }
        public Options setThrowBleException(boolean throwBleException) { this.throwBleException = throwBleException; return this; }
        public Options setLogTAG(String logTAG) { this.logTAG = logTAG; return this; }
        public Options setAutoConnect(boolean autoConnect) { this.autoConnect = autoConnect; return this; }
        /** Reconnect attempts after a connect that ends with a GATT error. */
        public Options setConnectFailedRetryCount(int count) { this.connectFailedRetryCount = count; return this; }
        /** A connect that has not reached onReady within this many ms fails (onConnectFailed with GATT_FAILURE). */
        public Options setConnectTimeout(long connectTimeout) { this.connectTimeout = connectTimeout; return this; }
        public Options setScanPeriod(long scanPeriod) { this.scanPeriod = scanPeriod; return this; }
        public Options setUuidService(UUID uuid) { this.uuidService = uuid; return this; }
        public Options setUuidWriteCha(UUID uuid) { this.uuidWriteCha = uuid; return this; }
        public Options setUuidReadCha(UUID uuid) { this.uuidReadCha = uuid; return this; }
        public Options setUuidNotifyCha(UUID uuid) { this.uuidNotifyCha = uuid; return this; }
        public Options setUuidOtaWriteCha(UUID uuid) { this.uuidOtaWriteCha = uuid; return this; }
        public Options setFactory(BleFactory<?> factory) { this.factory = factory; return this; }
        public Options setBleWrapperCallback(BleWrapperCallback<?> callback) { this.bleWrapperCallback = callback; return this; }
        /** Builds the singleton (typed later through getInstance(); a type variable here could not be inferred by callers that drop the result). */
        public Ble<?> create(Context context) {
            // Built again for a new application (each Robolectric test has its own, with its own adapter).
            if (instance == null || instance.context != context.getApplicationContext()) instance = new Ble<>(context.getApplicationContext());
            return instance;
        }
    }
}
