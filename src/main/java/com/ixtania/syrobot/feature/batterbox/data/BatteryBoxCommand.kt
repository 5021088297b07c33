/*
 * Pairs a BleRssiDevice with a raw command byte array. Two instances count as equal when their
 * devices are equal and their command bytes match.
 */
package com.ixtania.syrobot.feature.batterbox.data

import com.ixtania.syrobot.bean.BleRssiDevice

data class BatteryBoxCommand(var device: BleRssiDevice, var command: ByteArray) {

    // Compare the command bytes by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BatteryBoxCommand

        if (device != other.device) return false
        return command.contentEquals(other.command)
    }

    override fun hashCode(): Int {
        var result = device.hashCode()
        // The hash mixes the device hash and the byte content hash with the factor 31, so it stays
        // consistent with equals.
        result = 31 * result + command.contentHashCode()
        return result
    }
}
