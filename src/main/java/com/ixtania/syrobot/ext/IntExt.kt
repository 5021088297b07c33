/*
 * Packs the low 16 bits of an Int little-endian: 0x1234 gives [0x34, 0x12], and higher bits are
 * dropped.
 */
package com.ixtania.syrobot.ext

/*
    2个字节，小端序
 */
fun Int.toByteArraySize2(): ByteArray {
    val result = ByteArray(2)
    result[1] = ((this shr 8) and 0xFF).toByte()
    result[0] = (this and 0xFF).toByte()
    return result
}
