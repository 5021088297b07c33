package com.ixtania.syrobot.feature.ota.kude

/**
 * Header of a kude firmware file and the control packets built from it.
 *
 * Protocol gap: nothing in the tree defines the 16-byte header or the packet layouts; this is
 * the plainest form the OTA dialogs use, to be checked against the device firmware. Numbers are
 * little-endian, like the packet index DataOperate.intToBytes writes.
 *   head: [0] type (1 = app image) | [1] reserved | [2..3] app version | [4..5] dev version |
 *         [6..9] codeSize (bytes after the header) | [10..11] CRC-16 of the code | [12..15] reserved
 *   packets to FD02: version [01], size [02 codeSize(4)], crc [03 crc(2)], reset [04]
 */
class FileInfo(head: ByteArray) {
    val type: Byte = head[0]
    val app: Int = le(head, 2, 2)
    val dev: Int = le(head, 4, 2)
    val codeSize: Int = le(head, 6, 4)
    private val crc: Int = le(head, 10, 2)

    fun createVersionPacket() = byteArrayOf(OtaService.opcode_version)

    fun createSizePacket() = byteArrayOf(OtaService.opcode_size) + bytes(codeSize, 4)

    fun createCrcPacket() = byteArrayOf(OtaService.opcode_crc) + bytes(crc, 2)

    fun createResetPacket() = byteArrayOf(OtaService.opcode_reset)

    companion object {
        fun le(data: ByteArray, from: Int, count: Int): Int =
            (count - 1 downTo 0).fold(0) { acc, i -> (acc shl 8) or (data[from + i].toInt() and 0xFF) }

        fun bytes(value: Int, count: Int) = ByteArray(count) { (value shr (8 * it)).toByte() }
    }
}
