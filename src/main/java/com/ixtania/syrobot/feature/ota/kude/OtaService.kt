/*
 * Holds the UUIDs of a Bluetooth GATT service with a data characteristic and a control
 * characteristic, along with the opcode and response byte constants used with them.
 */
package com.ixtania.syrobot.feature.ota.kude

import java.util.UUID

object OtaService {
    /**
     * All three UUIDs follow the Bluetooth base UUID pattern, differing only in the 16-bit part.
     */
    val uuid_service: UUID = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb")
    val uuid_characteristic_data: UUID = UUID.fromString("0000fd01-0000-1000-8000-00805f9b34fb")
    val uuid_characteristic_ctrl: UUID = UUID.fromString("0000fd02-0000-1000-8000-00805f9b34fb")

    //==================opcode======================
    const val rsp_success = 0.toByte()

    const val opcode_version = 0x01.toByte()
    const val opcode_size = 0x02.toByte()
    const val opcode_crc = 0x03.toByte()
    const val opcode_reset = 0x04.toByte()
    const val opcode_change_to_mesh = 0x05.toByte()

    /**
     * 0x80 does not fit in a signed Kotlin Byte, so this constant holds -128.
     */
    const val rsp = 0x80.toByte()
    const val rsp_failed = 0x01.toByte()

    /**
     * Some response bytes reuse request opcode values: 0x01, 0x02 and 0x03 are also the version,
     * size and crc opcodes.
     */
    const val rsp_finished = 0x02.toByte()
    const val rsp_finished_succeed = 0x55.toByte()


    const val rsp_ack = 0x04.toByte()

    const val rsp_crc = 0x03.toByte()
    const val rsp_crc_succeed = 0x55.toByte()
}
