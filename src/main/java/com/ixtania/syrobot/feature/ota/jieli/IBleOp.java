/*
 * Reports the BLE MTU and writes bytes to a GATT service characteristic, returning success.
 */
package com.ixtania.syrobot.feature.ota.jieli;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

/**ble 操作接口*/
public interface IBleOp {
    int getBleMtu();
    boolean writeDataByBle(BluetoothGatt gatt, UUID serviceUuid,UUID characteristicUuid,
                           final byte[] bytes) ;
}
