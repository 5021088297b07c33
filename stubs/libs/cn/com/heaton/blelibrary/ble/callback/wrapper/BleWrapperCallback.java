// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary): only the members this app calls, written from its callers.
package cn.com.heaton.blelibrary.ble.callback.wrapper;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;

/** The global callback set in Options: it sees every scan, connection, GATT and notify event of every device. */
public class BleWrapperCallback<T> extends BleScanCallback<T> {
    public void onConnectionChanged(T device) {}
    public void onServicesDiscovered(T device, BluetoothGatt gatt) {}
    public void onReady(T device) {}
    public void onChanged(T device, BluetoothGattCharacteristic characteristic) {}
    public void onReadSuccess(T device, BluetoothGattCharacteristic characteristic) {}
    public void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic) {}
    public void onDescWriteSuccess(T device, BluetoothGattDescriptor descriptor) {}
    public void onDescWriteFailed(T device, int failedCode) {}
    public void onDescReadSuccess(T device, BluetoothGattDescriptor descriptor) {}
    public void onDescReadFailed(T device, int failedCode) {}
    public void onMtuChanged(T device, int mtu, int status) {}
    public void onNotifySuccess(T device) {}
    public void onNotifyFailed(T device, int failedCode) {}
    public void onNotifyCanceled(T device) {}
}
