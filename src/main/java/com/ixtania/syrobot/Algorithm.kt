/*
 * Checks the hex and byte conversions by printing results to stdout. main prints the unsigned
 * value of a parsed byte next to the number it should equal. It then prints two-byte big-endian
 * encodings and parses joined hex pairs as 16-bit numbers.
 */
package com.ixtania.syrobot

import com.ixtania.syrobot.ble.HexUtil

object Algorithm {
    @JvmStatic
    fun main(args: Array<String>) {
        val b = HexUtil.stringToByteArray("d0")[0]
        // Adding 256 to a negative signed byte gives its unsigned value.
        println("======>" + (if (b < 0) b + 256 else b))
        println("======>208")

        intToBytes(555)
        intToBytes(123)

        println("======>" + HexUtil.bytesToHexString(intToBytes(555)))
        println("======>" + HexUtil.bytesToHexString(intToBytes(123)))

        val r2 = arrayOf("08", "50")
        println("======>" + Integer.parseInt(r2[0] + r2[1], 16))

        val r3 = arrayOf("00", "85")
        println("======>" + Integer.parseInt(r3[0] + r3[1], 16))

    }

    fun bytesToHexStrings(src: ByteArray): Array<String?> {
        val result = arrayOfNulls<String>(src.size)
        for (i in src.indices) {
            // Masking with 0xFF stops negative bytes from giving eight-digit hex.
            val hex = Integer.toHexString(0xFF and src[i].toInt())
            result[i] = if (hex.length < 2) "0$hex" else hex
        }
        return result
    }

    // int 到 byte[] 由高位到低位
    private fun intToBytes(i: Int): ByteArray {
        val result = ByteArray(2)
        // 555 becomes [0x02, 0x2B], high byte first; bits above 16 are dropped.
        result[0] = (i shr 8 and 0xFF).toByte()
        result[1] = (i and 0xFF).toByte()
        return result
    }
}
