// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary): only the members this app calls, written from its callers.
package cn.com.heaton.blelibrary.ble.callback;

/** Told when the Bluetooth adapter turns on (true) or off (false). */
public interface BleStatusCallback {
    void onBluetoothStatusChanged(boolean isOn);
}
