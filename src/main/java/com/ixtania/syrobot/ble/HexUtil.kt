/*
 * Converts byte arrays to hex text and back. bytesToHexString gives lowercase digits and
 * parseStringHex gives uppercase. byteArrayToInteger widens each byte to 0..255 through
 * ByteUtil.byte2Int.
 */
package com.ixtania.syrobot.ble

import com.orhanobut.logger.Logger
import java.util.Locale

/**
 * 16进制util
 */
object HexUtil {


    private val HEX_CHAR = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

    // byte字节转化为16进制字符串
    fun bytesToHexString(bytes: ByteArray): String {
        val sb = CharArray(bytes.size * 2)    // 每个字符串需要2个位
        var index = 0
        for (b in bytes) {
            var v = b.toInt()
            // Makes the byte unsigned so both table lookups stay in 0..15: -48 becomes 208, which
            // gives "d0".
            if (v < 0) v += 256
            sb[index++] = HEX_CHAR[v / 16]    // 除以16是高位
            sb[index++] = HEX_CHAR[v % 16]    // 取余是低位
        }
        return String(sb)
    }

    /**
     * bytes转换成十六进制字符串
     */
    fun parseStringHex(b: ByteArray): String {
        var ret = ""
        for (aB in b) {
            var hex = Integer.toHexString(aB.toInt() and 0xFF)
            // Logs every byte at warning level, so long arrays produce one log line per byte.
            Logger.w("==parse===$hex")
            if (hex.length == 1) {
                hex = "0$hex"
            }
            // Uppercased under the default locale and joined by string concatenation, once per
            // byte.
            ret = ret + hex.uppercase(Locale.getDefault())
        }
        return ret
    }

    /**
     * 16进制的字符串表示转成字节数组
     * @param strInput      16进制表示的字符串
     * @return byte[]       字节数组
     */
    fun stringToByteArray(strInput: String): ByteArray {
        // An odd-length input drops its last character: "abc" gives one byte.
        val arrLen = strInput.length / 2
        val data = ByteArray(arrLen)
        for (i in 0 until arrLen) {
            val subStr = strInput.substring(i * 2, i * 2 + 2)
            // Non-hex pairs throw NumberFormatException; pairs from 80 to ff wrap to negative
            // bytes.
            data[i] = Integer.valueOf(subStr, 16).toByte()
        }
        return data
    }

    /**
     * 将字节数组转换为10进制的int数组
     * @param b    字节数组
     * @return int[]    10进制int数组
     */
    fun byteArrayToInteger(b: ByteArray): IntArray? {
        // The result has the input's length, so an empty input gives an empty array.
        val data = IntArray(b.size)
        for (i in b.indices) {
            data[i] = ByteUtil.byte2Int(b[i])
        }
        return data
    }
}
