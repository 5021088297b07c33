/*
 * Holds a scanned Bluetooth device together with its signal strength reading.
 */
package com.ixtania.syrobot.ble.bean

import android.bluetooth.BluetoothDevice

class BLEDevice {
    var device: BluetoothDevice? = null
    var rssi : Int? = 0
}
