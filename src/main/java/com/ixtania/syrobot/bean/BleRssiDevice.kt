/*
 * Extends the BLE library's device model with signal strength, its update time, an OTA version and
 * a selection flag.
 */
package com.ixtania.syrobot.bean

import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.model.ScanRecord

class BleRssiDevice(address: String, name: String) : BleDevice(address, name) {

    var rssi: Int = 0
    var rssiUpdateTime: Long = 0
    var otaVer: String = "1.0"
    var chosen: Boolean = false
    /**
     * The scan record is stored here and served through the overridden accessors.
     */
    private var scanRecord: ScanRecord? = null
    override fun getScanRecord(): ScanRecord? {
        return scanRecord
    }

    override fun setScanRecord(scanRecord: ScanRecord) {
        this.scanRecord = scanRecord
    }
}
