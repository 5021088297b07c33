// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary): only the members this app calls, written from its callers.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleScanCallback<T> {
    public void onLeScan(T device, int rssi, byte[] scanRecord) {}
    public void onStart() {}
    public void onStop() {}
    public void onScanFailed(int errorCode) {}
}
