/*
 * Callback through which a scan hands over a found device as a BLEDevice.
 */
package com.ixtania.syrobot.ble

import com.ixtania.syrobot.bean.BLEDevice

interface OnScanDevListener {
    fun onScanDeviceSuccess(
        devices: BLEDevice
    )
}
