/*
 * Carries the ready device along with online flags for a first and a second device.
 */
package com.ixtania.syrobot.feature.batterbox.data

import com.ixtania.syrobot.bean.BleRssiDevice

data class DeviceReadyData(
    val readyDevice: BleRssiDevice,
    val firstDeviceOnline: Boolean,
    val secondDeviceOnline: Boolean
)
