/*
 * Converts between byte arrays and hex text, joins two byte arrays and splits an int into bytes.
 */
package com.ixtania.syrobot.ble.ota

 object DataOperate {
    private const val hexString = "0123456789ABCDEF"

    fun bytesToHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder()
        if (src == null || src.isEmpty()) {
            return null
        }
        for (b in src) {
            // Masking with 0xFF turns a negative byte into two lowercase digits, e.g. -1 gives ff,
            // and single digits get a leading 0.
            val v = (b.toInt()) and 0xFF
            val hv = Integer.toHexString(v)
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    /**
     * 将16进制转化为字节数组
     */
    fun hexStringToByte(hex: String): ByteArray {
        // An odd-length string drops its last character, and each pair becomes one byte, e.g. "1a"
        // gives 0x1A.
        val len = hex.length / 2
        val result = ByteArray(len)
        val achar = hex.toCharArray()
        for (i in 0 until len) {
            val pos = i * 2
            result[i] = (charToInt(achar[pos].uppercaseChar()) shl 4 or charToInt(achar[pos + 1].uppercaseChar())).toByte()
        }
        return result
    }

    fun charToInt(c: Char): Int {
        // Returns the digit's position in the uppercase alphabet, or -1 when it is absent.
        return hexString.indexOf(c)
    }

    @JvmStatic
    fun bytesConcat(bytes1: ByteArray, bytes2: ByteArray): ByteArray {
        val result = ByteArray(bytes1.size + bytes2.size)
        bytes1.copyInto(result)
        bytes2.copyInto(result,bytes1.size)
        return result
    }
    fun intToBytes(data:Int):ByteArray{
        // Keeps only the low two bytes in little-endian order, e.g. 0x1234 gives [0x34, 0x12].
        return byteArrayOf(data.toByte(),(data.shr(8)).toByte())
    }
}
