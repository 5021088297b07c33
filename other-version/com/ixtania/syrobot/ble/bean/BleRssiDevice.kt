/*
 * Extends the library BleDevice with a signal reading, the time it was last updated and an OTA
 * version string, and keeps the scan record in a private field behind the overridden accessors.
 */
package com.ixtania.syrobot.ble.bean

import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.model.ScanRecord

class BleRssiDevice(address: String, name: String) : BleDevice(address, name) {
    var rssi: Int = 0
    var rssiUpdateTime: Long = 0
    var otaVer: String = "1.0"
    private var scanRecord: ScanRecord? = null

    override fun getScanRecord(): ScanRecord? {
        return scanRecord
    }

    override fun setScanRecord(scanRecord: ScanRecord) {
        this.scanRecord = scanRecord
    }
}
