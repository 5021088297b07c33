/*
 * Pairs a platform Bluetooth device with its signal strength, both nullable.
 */
package com.ixtania.syrobot.bean

import android.bluetooth.BluetoothDevice

class BLEDevice {

    var device: BluetoothDevice? = null
        set
    var rssi: Int? = 0
}
