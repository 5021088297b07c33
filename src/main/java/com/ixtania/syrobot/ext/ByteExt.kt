/*
 * Converts bytes to lowercase hex text or to unsigned 0..255 ints, reading each signed byte as its
 * unsigned value.
 */
package com.ixtania.syrobot.ext

val HEX_CHAR = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

fun ByteArray.toHexString(): String {
    val resultCharArray = CharArray(size * 2)
    var index = 0
    forEach { byte ->
        val value = if (byte < 0) 256 + byte else byte.toInt()
        resultCharArray[index++] = HEX_CHAR[value / 16]
        resultCharArray[index++] = HEX_CHAR[value % 16]
    }
    return String(resultCharArray)
}

fun ByteArray.toIntArray(): IntArray {
    return IntArray(size) { index -> this[index].toFFInt() }
}

fun Byte.toFFInt(): Int {
    return this.toInt().and(0xFF)
}
