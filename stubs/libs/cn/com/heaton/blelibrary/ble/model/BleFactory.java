// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary): only the members this app calls, written from its callers.
package cn.com.heaton.blelibrary.ble.model;

/** Makes the app's device objects for scanned addresses. */
public abstract class BleFactory<T> {
    public abstract T create(String address, String name);
}
