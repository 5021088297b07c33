// Stand-in for what the kits answer to the programming pages and the port monitor (suit 0 hub,
// suits 5/6 Ble0x), hooked into a Robot through its onWrite; not a real device. Answers are
// computed from what is written:
// Hub: it answers single commands 33 <cmd> <post> <type> <b4> <b5> <sum> CC (longer frames such
// as the 34 motor speeds, a bad checksum or end get no answer):
//   - 49 post type (port query) -> 33 12 post type <value hi> <value lo> when ports holds a module
//     of that type on that port (post 0: the balance module's own reading), else 33 23 post type 0 0;
//   - 56 -> the Robot's battery frame;
//   - any other command -> echoed back as its acknowledgement.
// Ble0x: E0..E3 <...> (read input n = cmd - E0) -> E0+n <inputs[n]>; anything else as the Robot does.
package stubs.device

object ProgrammingReplies {
    /** Makes the kit answer as a hub; ports: post -> (module type, 16-bit reading). Returns it. */
    fun hub(kit: Robot, ports: Map<Int, Pair<Int, Int>> = emptyMap()): Robot {
        kit.onWrite = { _, f ->
            val ok = f.size == 8 && f[0] == 0x33.toByte() && f[7] == 0xCC.toByte() &&
                (1..5).sumOf { f[it].toInt() and 0xFF } and 0xFF == f[6].toInt() and 0xFF
            val p = f.map { it.toInt() and 0xFF }
            when {
                !ok || p[1] == 0x56 -> null
                p[1] == 0x49 -> ports[p[2]]?.takeIf { it.first == p[3] }
                    ?.let { frame(0x12, p[2], p[3], it.second shr 8 and 0xFF, it.second and 0xFF) }
                    ?: frame(0x23, p[2], p[3], 0, 0)
                else -> f.copyOf()
            }
        }
        return kit
    }

    /** Makes a Ble0x kit answer input reads from inputs (index 0..3). Returns it. */
    fun ble0x(kit: Robot, inputs: IntArray): Robot {
        kit.onWrite = { _, f ->
            val n = (f.firstOrNull()?.toInt() ?: 0) and 0xFF
            if (n in 0xE0..0xE3) byteArrayOf(n.toByte(), inputs[n - 0xE0].toByte()) else null
        }
        return kit
    }

    /** 33 <payload> <sum of the payload, low byte> CC */
    private fun frame(vararg payload: Int): ByteArray =
        (listOf(0x33) + payload.toList() + listOf(payload.sum() and 0xFF, 0xCC)).map { it.toByte() }.toByteArray()
}
