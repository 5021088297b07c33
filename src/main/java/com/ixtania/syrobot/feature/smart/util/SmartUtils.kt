/*
 * Packs an RF address and payload into a BLE advertising payload, scrambles an 8-byte command and
 * builds a one-byte drive command. getRfPayload stages the frame in a scratch buffer and
 * bit-reverses the preamble and address. It then appends the CRC from checkCrc16, whitens the RF
 * part with a register seeded from 63 and whitens the whole buffer with one seeded from channel
 * 37. encrypt and createControlByte keep no state between calls.
 */
package com.ixtania.syrobot.feature.smart.util

object SmartUtils {

    /**
     * Writes addressLength + rfPayloadWidth + 5 bytes into outputBlePayload, which must be at
     * least that long; a 5-byte address and 8-byte payload give 18 bytes: 3 preamble, 5 address, 8
     * payload and 2 CRC.
     */
    fun getRfPayload(
        address: ByteArray,
        addressLength: Int,
        rfPayload: ByteArray,
        rfPayloadWidth: Int,
        outputBlePayload: ByteArray
    ) {
        val bleWhiteReg = IntArray(7)
        val rfWhiteReg = IntArray(7)
        whiteningInit(BLE_CHANNEL_INDEX, bleWhiteReg)
        whiteningInit(63, rfWhiteReg)
        // The buffer exactly holds 15 leading zero bytes, 3 preamble bytes, the address, the
        // payload and 2 CRC bytes; with address 5 and width 8 the length is 31 and the buffer is
        // 33 bytes, whose last index, 32, takes the CRC high byte.
        val rfPayloadLength = addressLength + rfPayloadWidth + 2 + 16
        val blePayload = ByteArray(rfPayloadLength + 2) // ble packet size
        blePayload[15] = 0x71.toByte()
        blePayload[16] = 0x0F.toByte()
        blePayload[17] = 0x55.toByte()
        // The address is stored last byte first.
        for (i in 0 ..<addressLength) {
            blePayload[18 + i] = address[addressLength - i - 1]
        }
        for (i in 0 ..< rfPayloadWidth) {
            blePayload[18 + addressLength + i] = rfPayload[i]
        }
        // Only the preamble and the address are bit-reversed here, because checkCrc16 reverses the
        // payload bytes itself.
        for(i in 0 ..< addressLength + 3) {
            blePayload[15 + i] = invert8(blePayload[15 + i])
        }

        val rfPayloadCrc16 = checkCrc16(address, addressLength, rfPayload, rfPayloadWidth)
        // The CRC is stored low byte first.
        blePayload[18 + addressLength + rfPayloadWidth] = (rfPayloadCrc16 and 0x0FF).toByte()
        blePayload[18 + addressLength + rfPayloadWidth + 1] = ((rfPayloadCrc16 shr 8) and 0xFF).toByte()

        // rf white encode
        val rfWhiteData = blePayload.copyOfRange(18, 18 + (addressLength + rfPayloadWidth + 2))
        whiteningEncode(rfWhiteData, addressLength + rfPayloadWidth + 2, rfWhiteReg)
        for(i in 0 ..< rfWhiteData.size) {
            blePayload[18 + i] = rfWhiteData[i]
        }
        // This pass starts at index 0, so the 15 zero bytes advance bleWhiteReg by 120 steps
        // before the preamble; moving the frame offset changes every output byte.
        whiteningEncode(blePayload, rfPayloadLength + 2, bleWhiteReg)
        for (i in 0 ..< addressLength + rfPayloadWidth + 2 + 3) {
            outputBlePayload[i] = blePayload[15 + i]
        }
    }

    private val switchSheet = byteArrayOf(
        0x00, 0x04, 0x08, 0x0C,
        0x10, 0x14, 0x18, 0x1C,
        0x20, 0x24, 0x28, 0x2C,
        0x30, 0x34, 0x38, 0x3C
    )

    /**
     * Works on a copy of the first 8 bytes, so the input is left unchanged. Each set bit of
     * data[0] swaps a nibble pair among bytes 2..7, lowest bit first, and later swaps see earlier
     * results; for example, bit 0x01 with data[2]=0xAB and data[6]=0xCD gives 0xAD and 0xCB.
     */
    fun encrypt(originData: ByteArray): ByteArray {
        require(originData.size >= 8) { "originData must be at least 8 bytes" }
        val data = originData.copyOfRange(0, 8)
        if ((data[0].toInt() and 0x01) != 0) {
            val temp2 = data[2].toInt()
            val temp6 = data[6].toInt()
            data[2] = (temp2 and 0xF0).or(temp6 and 0x0F).toByte()
            data[6] = (temp6 and 0xF0).or(temp2 and 0x0F).toByte()
        }
        if ((data[0].toInt() and 0x02) != 0) {
            val temp2 = data[2].toInt()
            val temp5 = data[5].toInt()
            // `and` and `shl` are infix calls of equal rank read left to right, so this is (temp5
            // and 0x0F) shl 4.
            data[2] = (temp2 and 0x0F).or((temp5 and 0x0F shl 4)).toByte()
            data[5] = (temp5 and 0xF0).or((temp2 and 0xF0) ushr 4).toByte()
        }
        if ((data[0].toInt() and 0x04) != 0) {
            val temp3 = data[3].toInt()
            val temp4 = data[4].toInt()
            data[3] = (temp3 and 0xF0).or((temp4 and 0xF0) ushr 4).toByte()
            data[4] = (temp4 and 0x0F).or((temp3 and 0x0F shl 4)).toByte()
        }
        if ((data[0].toInt() and 0x08) != 0) {
            val temp3 = data[3].toInt()
            val temp4 = data[4].toInt()
            data[3] = (temp3 and 0x0F).or((temp4 and 0x0F shl 4)).toByte()
            data[4] = (temp4 and 0xF0).or((temp3 and 0xF0) ushr 4).toByte()
        }
        if ((data[0].toInt() and 0x10) != 0) {
            val temp5 = data[5].toInt()
            val temp7 = data[7].toInt()
            data[5] = (temp5 and 0x0F).or(temp7 and 0xF0).toByte()
            data[7] = (temp7 and 0x0F).or(temp5 and 0xF0).toByte()
        }
        if ((data[0].toInt() and 0x20) != 0) {
            val temp6 = data[6].toInt()
            val temp7 = data[7].toInt()
            data[6] = (temp6 and 0x0F).or((temp7 and 0x0F shl 4)).toByte()
            data[7] = (temp7 and 0xF0).or((temp6 and 0xF0) ushr 4).toByte()
        }
        if ((data[0].toInt() and 0x40) != 0) {
            val temp2 = data[2].toInt()
            val temp3 = data[3].toInt()
            data[2] = (temp2 and 0xF0).or((temp3 and 0xF0) ushr 4).toByte()
            data[3] = (temp3 and 0x0F).or((temp2 and 0x0F shl 4)).toByte()
        }
        if ((data[0].toInt() and 0x80) != 0) {
            val temp2 = data[2].toInt()
            val temp3 = data[3].toInt()
            data[2] = (temp2 and 0x0F).or((temp3 and 0x0F shl 4)).toByte()
            data[3] = (temp3 and 0xF0).or((temp2 and 0xF0) ushr 4).toByte()
        }
        // data[1] is untouched until here, so one key byte applies to all six bytes.
        for (i in 2 until 8) {
            data[i] = (data[i].toInt() xor data[1].toInt() xor 0x69).toByte()
        }
        for (i in data.indices) {
            // The upper six bits pick the entry, and the low two bits are added back unchanged.
            val idx = (data[i].toInt() and 0xFF) / 4
            data[i] = (switchSheet[idx].toInt() + (data[i].toInt() and 0x03)).toByte()
        }
        return data
    }

    private const val BLE_CHANNEL_INDEX = 37

    /**
     * 0x07 is set for turnStart, 0x08 for turnDirection and 0x80 for forward, and the speed goes
     * in bits 4..6; false, true, 5, true gives 0xD8, and speed 9 wraps to 1.
     */
    fun createControlByte(
        turnStart: Boolean,
        turnDirection: Boolean,
        speed: Int,
        forward: Boolean
    ): Byte {
        var command = 0
        if (turnStart) {
            command = command or 0x07
        }
        if (turnDirection) {
            command = command or 0x08
        }
        command = command or ((speed and 0x07) shl 4)
        if (forward) {
            command = command or 0x80
        }
        return command.toByte()
    }

}
