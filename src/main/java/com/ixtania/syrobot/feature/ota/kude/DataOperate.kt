/*
 * Converts between byte arrays and lowercase hex text, joins two arrays, and packs an int into two
 * low-order bytes; every member is a stateless helper on a singleton object.
 */
package com.ixtania.syrobot.feature.ota.kude

object DataOperate {
    /**
     * to string
     */
    fun bytesToHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder("")
        if (src == null || src.isEmpty()) {
            return null
        }
        for (b in src) {
            // Masking makes a negative byte such as -1 read as 255, so toHexString gives "ff"
            // rather than "ffffffff".
            val v = b.toInt() and 0xFF
            val hv = Integer.toHexString(v)
            // Values below 0x10, such as 0x0A, get a leading zero and become "0a", so every byte
            // takes exactly two characters.
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }

        return stringBuilder.toString()
    }

    fun hexStringToByte(hex: String): ByteArray {
        // An odd trailing character is dropped, because the length is halved with integer
        // division.
        val len = hex.length / 2
        val result = ByteArray(len)
        val achar = hex.toCharArray()
        for (i in 0 until len) {
            val pos = i * 2
            result[i] = ((charToInt(achar[pos]) shl 4) or charToInt(achar[pos + 1])).toByte()
        }
        return result
    }

    fun charToInt(c: Char): Int {
        return "0123456789ABCDEF".indexOf(c, ignoreCase = true)
    }


    @JvmStatic
    fun bytesConcat(bytes1: ByteArray, bytes2: ByteArray): ByteArray {
        val result = ByteArray(bytes1.size + bytes2.size)
        System.arraycopy(bytes1, 0, result, 0, bytes1.size)
        System.arraycopy(bytes2, 0, result, bytes1.size, bytes2.size)
        return result
    }

    fun intToBytes(data: Int): ByteArray {
        // Low byte first: 0x1234 gives [0x34, 0x12], and any bits above the lowest 16 are lost.
        return byteArrayOf(data.toByte(), (data shr 8).toByte())
    }


}
