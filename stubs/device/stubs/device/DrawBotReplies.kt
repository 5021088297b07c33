// Stand-in for the draw bot's answers (suit 4, "<P> Draw" / "<P> Kid"), hooked into a Robot
// through its onWrite; not a real device. The phone writes draw frames 33 <n> <cmd> ... <sum> CC
// to fff1, and the bot answers on fff1, computed from what was written:
//   - 06 (battery asked)       -> the battery frame 33 56 <battery> 00 <sum> CC;
//   - 09 (status asked)        -> its status frame;
//   - a step it carries out: 02 pen up/down, 08 forward by units, A1 turn, 07 wheel angles
//                              -> its status frame once the step is done;
//   - anything else (01 speeds, 03 lights, ...) -> no answer (speeds run until changed).
// Status frame: 33 03 09 <pen: 1 up, 2 down> 04 <sum> CC: byte 2 is the status command, byte 4
// the state, 04 = idle, the last step done (what the app's drawing screens wait for).
package stubs.device

object DrawBotReplies {
    /** Makes the kit answer as a draw bot; returns it. */
    fun attach(kit: Robot): Robot {
        var pen = 1
        kit.onWrite = { char, f ->
            val cmd = if (char == Robot.FFF1 && f.size > 3 && f[0] == 0x33.toByte()) f[2].toInt() and 0xFF else -1
            if (cmd == 0x02) pen = f[3].toInt()
            when (cmd) {
                0x06 -> frame(0x56, kit.battery, 0)
                0x09, 0x02, 0x08, 0xA1, 0x07 -> frame(3, 9, pen, 4)
                else -> null
            }
        }
        return kit
    }

    /** 33 <payload> <sum of the payload, low byte> CC */
    private fun frame(vararg payload: Int): ByteArray =
        (listOf(0x33) + payload.toList() + listOf(payload.sum(), 0xCC)).map { it.toByte() }.toByteArray()
}
