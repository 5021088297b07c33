/*
 * Parses each pair of hex digits into a byte: "0aff" gives [10, -1], an odd trailing char is
 * ignored, and non-hex text throws NumberFormatException.
 */
package com.ixtania.syrobot.ext

fun String.toHexByteArray(): ByteArray {
    val len = this.length / 2
    return ByteArray(len) { index ->
        this.substring(index * 2, index * 2 + 2).toInt(16).toByte()
    }
}
