/*
 * Holds the GATT service and characteristic UUIDs, along with the opcode and response byte values
 * used in the OTA exchange.
 */
package com.ixtania.syrobot.ble.ota

import java.util.UUID

object OtaService {
    /**
     * Follows the Bluetooth base UUID pattern with the 16-bit short ids fd00, fd01 and fd02.
     */
    val uuid_service: UUID = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb")
    val uuid_characteristic_data: UUID = UUID.fromString("0000fd01-0000-1000-8000-00805f9b34fb")
    val uuid_characteristic_ctrl: UUID = UUID.fromString("0000fd02-0000-1000-8000-00805f9b34fb")

    const val opcode_version = 1.toByte()
    const val opcode_size = 2.toByte()
    const val opcode_crc = 3.toByte()
    const val opcode_reset = 4.toByte()
    const val opcode_change_to_mesh = 5.toByte()
    /**
     * 0x80 does not fit in a signed byte, so toByte gives -128.
     */
    const val rsp = 0x80.toByte()
    const val rsp_success = 0.toByte()
    const val rsp_failed = 1.toByte()
    const val rsp_finished = 2.toByte()
    const val rsp_crc = 3.toByte()
    const val rsp_ack = 4.toByte()
    /**
     * Both success markers are 0x55, so the two cannot be told apart by value alone.
     */
    const val rsp_crc_succeed = 0x55.toByte()
    const val rsp_finished_succeed = 0x55.toByte()
}
