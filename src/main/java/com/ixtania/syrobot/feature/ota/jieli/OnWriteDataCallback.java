/*
 * Result callback for a BLE write, giving device, service and characteristic UUIDs, success state
 * and data.
 */
package com.ixtania.syrobot.feature.ota.jieli;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**写数据的结果回调接口*/

public interface OnWriteDataCallback {
    void onBleResult(BluetoothDevice device, UUID ServiceUUID,UUID CharaterUUID,
                     boolean state,byte[]data);
}
