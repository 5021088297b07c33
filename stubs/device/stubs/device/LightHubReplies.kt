// Stand-in for the light hub's answers (suit 20, "<P> L Hub"), hooked into a Robot through its
// onWrite; not a real device. The hub drives six light ports; each holds its settings as 32 bytes:
// <type> <count> and five slots <red> <green> <blue> <brightness> <time high> <time low>.
// The phone writes to fff2, the hub answers on fff1, computed from what was written:
//   - CC <61, 63, .. 6B: ask port 1..6> 01 33  -> CC <same code> <the port's 32 bytes> 33 (35 bytes);
//   - CC <60, 62, .. 6A: set port 1..6> <32 bytes> 33 -> the port keeps them; no answer;
//   - anything else -> no answer.
package stubs.device

object LightHubReplies {
    /** Makes the kit answer as a light hub; ports[1..6] hold each port's 32 bytes (all zero at first). */
    fun attach(kit: Robot): Array<ByteArray> {
        val ports = Array(7) { ByteArray(32) }
        kit.onWrite = { char, f ->
            val code = if (char == Robot.FFF2 && f.size >= 4 && f[0] == 0xCC.toByte() && f.last() == 0x33.toByte()) f[1].toInt() and 0xFF else -1
            val port = (code - 0x60) / 2 + 1
            when {
                code !in 0x60..0x6B -> null
                code % 2 == 1 -> byteArrayOf(0xCC.toByte(), code.toByte()) + ports[port] + 0x33
                else -> { if (f.size == 35) ports[port] = f.copyOfRange(2, 34); null }
            }
        }
        return ports
    }
}
