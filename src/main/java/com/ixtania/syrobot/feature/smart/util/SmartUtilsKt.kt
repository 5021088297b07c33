/*
 * Bit helpers for getRfPayload: bit reversal, a CRC-16 and a 7-bit whitening shift register. The
 * register lives in a caller-owned IntArray. whiteningInit seeds it, and each whiteningOutput step
 * shifts it, so its state carries across whiteningEncode calls until it is seeded again.
 */
package com.ixtania.syrobot.feature.smart.util

private fun invert16(data: UShort): UShort {
    var s = 0.toUShort()
    for (i in 0 until 16) {
        if ((data.toInt() and (1 shl i)) != 0) {
            s = (s.toInt() or (1 shl (15 - i))).toUShort()
        }
    }
    return s
}

/**
 * Reverses the bit order; for example, 0x71 becomes 0x8E.
 */
internal fun invert8(data: Byte): Byte {
    var s = 0
    for (i in 0 until 8) {
        if ((data.toInt() and (1 shl i)) != 0) {
            s = s or (1 shl (7 - i))
        }
    }
    return s.toByte()
}

/**
 * Uses polynomial 0x1021, starts from 0xFFFF and shifts MSB first, feeding address bytes last to
 * first and payload bytes bit-reversed. The result is reversed and inverted, so it stays within
 * 0..0xFFFF.
 */
internal fun checkCrc16(
    addr: ByteArray,
    addrLength: Int,
    rfPayload: ByteArray,
    payloadWidth: Int
): Int {
    var s = 0xffff.toUShort()
    for (i in 0 until addrLength) {
        // toUShort keeps 16 bits, which drops the sign-extension of negative bytes and, after each
        // shift, bit 16.
        s = (s.toInt() xor (addr[addrLength - 1 - i].toInt() shl 8)).toUShort()
        for (j in 0 until 8) {
            s = if ((s.toInt() and 0x8000) != 0) {
                (((s.toInt() shl 1).toUShort()).toInt() xor 0x1021).toUShort()
            } else {
                ((s.toInt() shl 1).toUShort())
            }
        }
    }
    for (i in 0 until payloadWidth) {
        s = (s.toInt() xor (invert8(rfPayload[i]).toInt() shl 8)).toUShort()
        for (j in 0 until 8) {
            s = if ((s.toInt() and 0x8000) != 0) {
                (((s.toInt() shl 1).toUShort()).toInt() xor 0x1021).toUShort()
            } else {
                ((s.toInt() shl 1).toUShort())
            }
        }
    }
    return (invert16(s).toInt() xor 0xffff)
}

/**
 * Sets reg[0]=1 and reg[1..6] to bits 5..0 of index; 37 gives [1,1,0,0,1,0,1].
 */
internal fun whiteningInit(index: Int, reg: IntArray) {
    reg[0] = 1
    for (i in 1 until 7) {
        reg[i] = (index shr (6 - i)) and 1
    }
}

/**
 * Emits reg[6], rotates it into reg[0] and XORs it into reg[4]; from the 37 seed it returns 1 and
 * leaves [1,1,1,0,1,1,0].
 */
private fun whiteningOutput(reg: IntArray): Int {
    val temp = reg[6]
    val temp2 = reg[3]
    reg[3] = reg[2]
    reg[2] = reg[1]
    reg[1] = reg[0]
    reg[0] = temp
    reg[6] = reg[5]
    reg[5] = reg[4]
    reg[4] = temp2 xor temp
    return temp
}

/**
 * Each byte takes eight register steps, LSB first, and each bit is XORed with one output.
 */
internal fun whiteningEncode(data: ByteArray, length: Int, reg: IntArray) {
    for (i in 0 until length) {
        val temp = data[i].toInt() and 0xff
        var result = 0
        result += (((temp shr 0) and 1 xor whiteningOutput(reg)) shl 0)
        result += (((temp shr 1) and 1 xor whiteningOutput(reg)) shl 1)
        result += (((temp shr 2) and 1 xor whiteningOutput(reg)) shl 2)
        result += (((temp shr 3) and 1 xor whiteningOutput(reg)) shl 3)
        result += (((temp shr 4) and 1 xor whiteningOutput(reg)) shl 4)
        result += (((temp shr 5) and 1 xor whiteningOutput(reg)) shl 5)
        result += (((temp shr 6) and 1 xor whiteningOutput(reg)) shl 6)
        result += (((temp shr 7) and 1 xor whiteningOutput(reg)) shl 7)
        data[i] = result.toByte()
    }
}
