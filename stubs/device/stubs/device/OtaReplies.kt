// The kits' side of the firmware updates, for Robot.onWrite (a stand-in, not device firmware): each
// answer is computed from the frames written, and what the kit took in is kept for the tests.
package stubs.device

import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * Hub (suit 0) update on fff3, frames 33 <19 bytes> <sum> CC: A1 v1 v2 pagesH pagesL sizeH sizeL
 * starts, A2 pageH pageL <16 bytes, FF padded> adds page after page (numbered from 1), A3 pagesH
 * pagesL lastLen ends. Each is answered 33 <A1|A2|A3> <bytes 2-3 of the frame> <ok> <sum> CC on the
 * notify characteristic, ok 1 when the frame is whole and in order; the end is ok when the page
 * count and the last page's length give the announced size. Other frames: Robot's own answers.
 */
class HubOta : (UUID, ByteArray) -> ByteArray? {
    private val pages = ByteArrayOutputStream()
    private var count = 0
    private var size = 0
    private var expected = 0
    /** The firmware the kit holds after a good end frame, else null. */
    var firmware: ByteArray? = null
        private set

    override fun invoke(char: UUID, f: ByteArray): ByteArray? {
        if (char != Robot.uuid(0xfff3) || f.size < 4) return null
        val u = IntArray(f.size) { f[it].toInt() and 0xFF }
        val whole = f.size == 22 && u[0] == 0x33 && u[21] == 0xCC && (1..19).sumOf { f[it].toInt() } and 0xFF == u[20]
        val at = if (whole) u[2] * 256 + u[3] else 0
        val ok = whole && when (u[1]) {
            0xA1 -> { expected = u[4] * 256 + u[5]; size = u[6] * 256 + u[7]; count = 0; pages.reset(); firmware = null; true }
            0xA2 -> (at == count + 1 && count < expected).also { if (it) { pages.write(f, 4, 16); count++ } }
            0xA3 -> (at == count && count == expected && (count - 1) * 16 + u[4] == size)
                .also { if (it) firmware = pages.toByteArray().copyOf(size) }
            else -> return null
        }
        return Frames.sum(byteArrayOf(0x33, f[1], f[2], f[3], if (ok) 1 else 0))
    }
}

/**
 * Kude update (suits 1, 2, 3, 8, 9, 11, 13, 21) on the fd00 service; answers go out on fd02.
 * Control (fd02): 01 → 80 01 <app LE16> <dev LE16> 00 00; 02 <size LE32> → 80 02 00;
 * 03 <crc LE16> → 80 03 00 when the code received has the size and its CRC-16/CCITT-FALSE is crc,
 * else 80 03 01; 04 (reset) → 80 55. Data (fd01): <index LE16> <code>, indexes from 0 in order,
 * each acknowledged 80 04; one out of order is dropped unanswered.
 */
class KudeOta(private val app: Int = 104, private val dev: Int = 1) : (UUID, ByteArray) -> ByteArray? {
    private val code = ByteArrayOutputStream()
    private var size = -1
    private var packets = 0
    private var good = false
    /** True once a reset came after a good CRC: the kit restarts on the new firmware. */
    var updated = false
        private set

    fun code(): ByteArray = code.toByteArray()

    override fun invoke(char: UUID, f: ByteArray): ByteArray? {
        val u = IntArray(f.size) { f[it].toInt() and 0xFF }
        fun le(from: Int, n: Int) = (n - 1 downTo 0).fold(0) { acc, i -> acc shl 8 or u[from + i] }
        fun reply(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
        return when (char) {
            Robot.uuid(0xfd01) -> if (size >= 0 && f.size > 2 && le(0, 2) == packets) {
                code.write(f, 2, f.size - 2); packets++; reply(0x80, 0x04)
            } else null
            Robot.uuid(0xfd02) -> when (u.firstOrNull()) {
                0x01 -> reply(0x80, 0x01, app and 0xFF, app shr 8, dev and 0xFF, dev shr 8, 0, 0)
                0x02 -> { size = le(1, 4); code.reset(); packets = 0; updated = false; reply(0x80, 0x02, 0) }
                0x03 -> { good = code.size() == size && Frames.crc16(code()) == le(1, 2); reply(0x80, 0x03, if (good) 0 else 1) }
                0x04 -> { updated = good; reply(0x80, 0x55) }
                else -> null
            }
            else -> null
        }
    }
}

/**
 * Draw bot (suit 4) version question 33 01 11 <sum> CC, written to fff1 (its write characteristic),
 * answered 33 03 11 <version H> <version L> <sum> CC. Its update: the pieces of the image written
 * to fff3, in order, unanswered. Other frames: Robot's own answers.
 */
class DrawOta(private val version: Int) : (UUID, ByteArray) -> ByteArray? {
    private val image = ByteArrayOutputStream()
    /** The firmware the bot holds: every piece it was sent, in order. */
    val firmware: ByteArray get() = image.toByteArray()

    override fun invoke(char: UUID, f: ByteArray): ByteArray? = when {
        char == Robot.FFF3 -> { image.write(f, 0, f.size); null }
        f.size >= 3 && f[0] == 0x33.toByte() && f[1] == 1.toByte() && f[2] == 0x11.toByte() ->
            Frames.sum(byteArrayOf(0x33, 3, 0x11, (version shr 8).toByte(), version.toByte()))
        else -> null
    }
}

object Frames {
    /** The frame with its checksum (sum of the bytes after 33) and the CC tail. */
    fun sum(head: ByteArray): ByteArray = head + (head.drop(1).sumOf { it.toInt() }).toByte() + 0xCC.toByte()

    /** CRC-16/CCITT-FALSE (poly 1021, init FFFF). */
    fun crc16(data: ByteArray): Int {
        var crc = 0xFFFF
        for (b in data) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
            crc = crc and 0xFFFF
        }
        return crc
    }
}
