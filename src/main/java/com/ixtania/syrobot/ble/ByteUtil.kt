/*
 * Converts between signed bytes and ints, and encodes ints as little-endian byte arrays.
 */
package com.ixtania.syrobot.ble

/**
 * byte util
 */
object ByteUtil {
    /**
     * byte → int
     */
    fun byte2Int(b: Byte): Int {
        // Maps the signed range to 0..255: -1 gives 255.
        return if (b < 0) b + 256 else b.toInt()
    }

    /**
     * int → byte
     */
    fun int2Byte(i: Int): Byte {
        return i.toByte()
    }


    fun intTo2Bytes(value: Int): ByteArray {
        val byte = ByteArray(2)
        // Low byte first: 0x1234 gives [0x34, 0x12]; bits above 16 are lost.
        byte[1] = (value shr 8 and 0xFF).toByte()
        byte[0] = (value and 0xFF).toByte()
        return byte
    }

    /**
     * Four-byte little-endian form: 1 gives [1, 0, 0, 0].
     */
    fun intToBytes(value: Int): ByteArray {
        val byte = ByteArray(4)
        byte[3] = (value shr 24 and 0xFF).toByte()
        byte[2] = (value shr 16 and 0xFF).toByte()
        byte[1] = (value shr 8 and 0xFF).toByte()
        byte[0] = (value and 0xFF).toByte()
        return byte
    }
}
