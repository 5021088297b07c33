// Stand-in for the advertising smart car (suits 10 and 12), run inside the Robolectric host: not a
// real car. The car has no GATT link: the phone advertises a 19-byte radio packet (company 0xC200)
// and the car advertises back (company 0xFFF0) from 11:22:33:44:55:66, the address the phone scans for.
//
// While on, every 50 ms of main-looper time the car reads what the phone advertises (Robolectric's
// BluetoothLeAdvertiser shadow keeps the last data) and answers; commands it also reads every 10 ms
// of real time, as the app times them (a quick show's 500 ms straight). It takes each packet apart
// as its radio does: BLE whitening of channel 37 over 15 zero bytes and the packet, the header
// 71 0F 55 and the address C2 C3 C4 C5 C6 (each bit-reversed, last byte first), then the radio
// whitening (seed 63) of address, payload and CRC; the CRC-16 (0x1021, seed FFFF, address last byte
// first, payload bits reversed, result bit-reversed and inverted) must match, else the packet is
// not for it. It answers:
//   - pairing     A5 <phone id 3> 00 00 00 00 5C              -> 5C <phone id> <car id 3>
//   - a command   7D <phone id> <car id> <control> 72         -> 72 <phone id> <car id>,
//     and keeps the control byte (commands: each change, in order).
// Its answer goes to the running scans whose filters accept it.
package stubs.device

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import java.util.Collections
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser
import org.robolectric.shadows.ShadowBluetoothLeScanner

class SmartCar(val id: Int = 0x5A1C42) {
    companion object {
        const val ADDRESS = "11:22:33:44:55:66"
        private val RADIO_ADDRESS = byteArrayOf(0xC2.toByte(), 0xC3.toByte(), 0xC4.toByte(), 0xC5.toByte(), 0xC6.toByte())

        /** The 9-byte payload in the phone's 19-byte packet, or null when it is not a valid packet. */
        fun payload(packet: ByteArray): ByteArray? {
            if (packet.size != 19) return null
            val air = ByteArray(15) + packet
            whiten(air, 37)
            if (air.copyOfRange(15, 18).map { rev8(it.toInt() and 0xFF) } != listOf(0x71, 0x0F, 0x55)) return null
            val rf = air.copyOfRange(18, 34)
            whiten(rf, 63)
            if (rf.copyOfRange(0, 5).map { rev8(it.toInt() and 0xFF) } != RADIO_ADDRESS.reversed().map { it.toInt() and 0xFF }) return null
            val body = rf.copyOfRange(5, 14)
            val crc = (rf[14].toInt() and 0xFF) or ((rf[15].toInt() and 0xFF) shl 8)
            return if (crc == crc(body)) body else null
        }

        /** Channel whitening as radios do it: a 7-bit register seeded 1 and the 6 bits of seed, data LSB first. */
        private fun whiten(data: ByteArray, seed: Int) {
            var reg = 1
            for (i in 1..6) reg = reg or (((seed shr (6 - i)) and 1) shl i)
            for (n in data.indices) {
                var b = data[n].toInt()
                for (bit in 0 until 8) {
                    val out = (reg shr 6) and 1
                    reg = ((reg shl 1) and 0x7F) or out
                    if (out == 1) reg = reg xor 0x10
                    b = b xor (out shl bit)
                }
                data[n] = b.toByte()
            }
        }

        private fun crc(body: ByteArray): Int {
            var c = 0xFFFF
            fun feed(b: Int) {
                c = c xor (b shl 8)
                repeat(8) { c = (if (c and 0x8000 != 0) (c shl 1) xor 0x1021 else c shl 1) and 0xFFFF }
            }
            RADIO_ADDRESS.reversed().forEach { feed(it.toInt() and 0xFF) }
            body.forEach { feed(rev8(it.toInt() and 0xFF)) }
            return (Integer.reverse(c) ushr 16) xor 0xFFFF
        }

        private fun rev8(b: Int) = Integer.reverse(b) ushr 24
    }

    /** Each control byte the car was given, as it changed. */
    val commands: MutableList<Int> = Collections.synchronizedList(mutableListOf())
    /** The phone id the car is paired with, as 6 hex digits, once it has seen a pairing packet. */
    @Volatile
    var phone: String? = null
        private set
    @Volatile
    var on = false
        private set

    private val main = Handler(Looper.getMainLooper())
    private val adapter get() = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter
    private val carId = byteArrayOf((id shr 16).toByte(), (id shr 8).toByte(), id.toByte())
    private val radio: Runnable = Runnable { listen(); main.postDelayed(radio, 50) }

    fun turnOn() = apply {
        if (on) return@apply
        on = true
        main.removeCallbacks(radio)
        main.post(radio)
        val app = RuntimeEnvironment.getApplication()
        thread(isDaemon = true, name = "smart-car") {
            while (on && RuntimeEnvironment.getApplication() === app) { listen(answer = false); Thread.sleep(10) }
        }
    }

    /** The car goes silent (switched off, out of reach). */
    fun turnOff() { on = false; main.removeCallbacks(radio) }

    private fun listen(answer: Boolean = true) {
        val advertiser = adapter.bluetoothLeAdvertiser ?: return
        val data = Shadow.extract<ShadowBluetoothLeAdvertiser>(advertiser).lastAdvertisingData ?: return
        val p = data.manufacturerSpecificData[0xC200]?.let(::payload) ?: return
        val hex = p.copyOfRange(1, 4).joinToString("") { "%02x".format(it) }
        val command = p[0] == 0x7D.toByte() && p[8] == 0x72.toByte() && hex == phone && p.copyOfRange(4, 7).contentEquals(carId)
        if (command) synchronized(commands) { (p[7].toInt() and 0xFF).let { if (commands.lastOrNull() != it) commands += it } }
        if (!answer) return
        when {
            p[0] == 0xA5.toByte() && p[8] == 0x5C.toByte() -> { phone = hex; answer(0x5C, p) }
            command -> answer(0x72, p)
        }
    }

    private fun answer(state: Int, p: ByteArray) {
        val data = byteArrayOf(state.toByte()) + p.copyOfRange(1, 4) + carId
        val record = byteArrayOf(2, 1, 6, (data.size + 3).toByte(), 0xFF.toByte(), 0xF0.toByte(), 0xFF.toByte()) + data
        val result = ScanResult(adapter.getRemoteDevice(ADDRESS), ScanRecord.parseFromBytes(record), -50, System.nanoTime())
        val scanner = adapter.bluetoothLeScanner?.let { Shadow.extract<ShadowBluetoothLeScanner>(it) } ?: return
        for (scan in synchronized(scanner) { scanner.activeScans.toList() }) {
            if (scan.scanFilters().isEmpty() || scan.scanFilters().any { it.matches(result) })
                scan.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }
    }
}
