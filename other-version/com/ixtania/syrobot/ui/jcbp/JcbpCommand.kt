/*
 * Pairs a BLE device with a command byte array and overrides data-class equality, hashing and
 * printing, so copies with the same device and equal bytes match.
 */
package com.ixtania.syrobot.ui.jcbp

import com.ixtania.syrobot.ble.bean.BleRssiDevice

data class JcbpCommand(var device: BleRssiDevice, var command: ByteArray) {

    // Command bytes are compared by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as JcbpCommand

        if (device != other.device) return false
        if (!command.contentEquals(other.command)) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the bytes by content, as equals does. Changing command after use as a map key
        // changes the hash.
        return device.hashCode() * 31 + command.contentHashCode()
    }

    override fun toString(): String {
        return "JcbpCommand(device=$device, command=${command.contentToString()})"
    }
}
