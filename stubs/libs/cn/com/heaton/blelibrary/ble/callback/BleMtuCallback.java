// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary): only the members this app calls, written from its callers.
package cn.com.heaton.blelibrary.ble.callback;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

/**
 * Callers override either overload (some with a BleDevice parameter, some with T), so the library calls both.
 * T is left unbounded so that the two erase differently.
 */
public abstract class BleMtuCallback<T> {
    public void onMtuChanged(BleDevice device, int mtu, int status) {}
    public void onMtuChanged(T device, int mtu, int status) {}
}
