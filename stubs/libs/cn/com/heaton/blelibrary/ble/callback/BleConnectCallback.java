// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary): only the members this app calls, written from its callers.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleConnectCallback<T> {
    public void onConnectionChanged(T device) {}
    public void onConnectFailed(T device, int errorCode) {}
    public void onConnectCancel(T device) {}
    public void onReady(T device) {}
}
