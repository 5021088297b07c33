package com.ixtania.syrobot.feature.ota.kude

/**
 * The device's version reply, the 6 bytes after `80 01` on FD02.
 *
 * Protocol gap: nothing in the tree defines these bytes; the plainest form matching FileInfo is
 * [0..1] app version, [2..3] dev version (little-endian), [4..5] reserved.
 */
class VersionInfo(private val bytes: ByteArray) {
    val app: Int = FileInfo.le(bytes, 0, 2)
    val dev: Int = FileInfo.le(bytes, 2, 2)

    fun toBytes(): ByteArray = bytes
}
