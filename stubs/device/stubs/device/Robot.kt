// Stand-in for the robot kits (BLE peripherals), run inside the Robolectric host: not a real device.
//
// A Robot is one kit. advertise() puts its advert on the air: every 100 ms (main-looper time)
// while it is not connected, the scans running on Robolectric's BluetoothLeScanner shadow
// receive it. When the phone calls connectGatt on its address, the kit takes the BluetoothGatt
// the BluetoothDevice shadow builds:
// it offers its services (FFF0 family: fff0 with fff1 read/notify/write, fff2 and fff3 write, and
// fd00 with fd01/fd02; Ble0x: ffe0/ffe4 notify and ffe5/ffe9 write), puts itself between that
// GATT and the phone's callback, and accepts the connection (or turns it down, status 133, when
// refuse is set). It records every frame written to it, per characteristic, and answers from
// what is written, on the main looper as a radio would:
//   - FFF0 family: when the phone turns fff1 notifications on, and for each 0x56 frame, the
//     battery frame 33 56 <battery> 00 <sum> CC; a read gives the same frame;
//   - Ble0x: F9 written to ffe9 -> F9 01 <model> on ffe4 (model 0x0A for suit 5, 0x0B for 6);
//   - onWrite (a hook for later kinds, e.g. draw bot and light hub): its answer, when not null,
//     goes out on the kit's notify characteristic instead (fd02 for writes to the fd00 service).
// Notifications go out only on characteristics whose 2902 descriptor the phone has turned on.
package stubs.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import com.ixtania.syrobot.data.BLE_NAME_BOX_JCBP
import java.util.Collections
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner

class Robot private constructor(val name: String, private val ble0x: Boolean, private val advert: ByteArray) {
    companion object {
        /** The name prefix the app's scan filters look for (feature/search), as the app's box name begins. */
        val P = BLE_NAME_BOX_JCBP.substringBefore(' ')
        fun uuid(short: Int): UUID = UUID.fromString("0000%04x-0000-1000-8000-00805f9b34fb".format(short))
        val FFF1 = uuid(0xfff1); val FFF2 = uuid(0xfff2); val FFF3 = uuid(0xfff3)
        val FFE4 = uuid(0xffe4); val FFE9 = uuid(0xffe9)
        private val CCC = uuid(0x2902)
        private var count = 0

        /**
         * A kit of the FFF0 family (hub, PAIR, BLE box, draw bot, light hub), named as the scan
         * filters want. Its advert carries the block 33 00 <flag> 00 <major> <minor> CC unless
         * block is false; flag 1 marks the kit the app highlights.
         */
        fun gatt(name: String, flag: Int = 0, major: Int = 1, minor: Int = 5, block: Boolean = true) =
            Robot(name, false, advert(name, if (block) intArrayOf(0x33, 0, flag, 0, major, minor, 0xCC) else null))

        /** A Ble0x kit (suits 5 and 6); model is the machine type its F9 reply carries. */
        fun ble0x(name: String, model: Int) = Robot(name, true, advert(name, null)).also { it.model = model }

        /** A light hub (suit 20): its firmware version major.minor sits at advert bytes 9-10, where the app reads it. */
        fun lightHub(name: String, major: Int = 1, minor: Int = 5) = Robot(name, false, advert(name, intArrayOf(0, 0, major, minor)))

        /** Flags, then the kit's manufacturer data (company 0xFFFF + block), then its name. */
        private fun advert(name: String, block: IntArray?): ByteArray {
            val out = mutableListOf(2, 1, 6)
            if (block != null) out += listOf(block.size + 3, 0xFF, 0xFF, 0xFF) + block.toList()
            out += listOf(name.length + 1, 9) + name.map { it.code }
            return ByteArray(out.size) { out[it].toByte() }
        }

        private val adapter: BluetoothAdapter
            get() = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java).adapter
    }

    val address = "C4:DA:00:00:00:%02X".format(++count)
    var battery = 80
    var model = 0x0A
    /** Turns connections down (GATT status 133), as a kit out of reach does. */
    var refuse = false
    /** Hook for later kinds: (characteristic, frame) -> answer for the notify characteristic, or null. */
    var onWrite: ((UUID, ByteArray) -> ByteArray?)? = null
    var connected = false
        private set
    private val log = Collections.synchronizedList(mutableListOf<Pair<UUID, ByteArray>>())
    private val main = Handler(Looper.getMainLooper())
    private val notifyChar get() = if (ble0x) FFE4 else FFF1

    /** Every frame written to the kit (to one characteristic, when given), as lower-case hex. */
    fun frames(char: UUID? = null): List<String> = synchronized(log) {
        log.filter { char == null || it.first == char }.map { (_, b) -> b.joinToString("") { "%02x".format(it) } }
    }

    fun clearFrames() = log.clear()

    /** Puts the advert on the air: every 100 ms, while not connected, running scans receive it. */
    fun advertise() {
        val device = adapter.getRemoteDevice(address)
        val shadowDevice = Shadow.extract<ShadowBluetoothDevice>(device)
        shadowDevice.setName(name)
        shadowDevice.setGattConnectionInterceptor { gatt -> Link(gatt) }
        scanResult = ScanResult(device, ScanRecord.parseFromBytes(advert), -50, System.nanoTime())
        main.removeCallbacks(beacon)
        main.post(beacon)
    }

    fun stopAdvertising() = main.removeCallbacks(beacon)

    private var scanResult: ScanResult? = null
    private val beacon: Runnable = Runnable {
        val scanner = adapter.bluetoothLeScanner?.let { Shadow.extract<ShadowBluetoothLeScanner>(it) }
        if (!connected) scanner?.scanCallbacks?.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult) }
        main.postDelayed(beacon, 100)
    }

    private fun batteryFrame() = byteArrayOf(0x33, 0x56, battery.toByte(), 0, (0x56 + battery).toByte(), 0xCC.toByte())

    private fun services(): List<BluetoothGattService> {
        fun service(id: Int, vararg chars: Pair<Int, Int>) = BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            for ((c, props) in chars) addCharacteristic(BluetoothGattCharacteristic(uuid(c), props, 0).apply {
                if (props and PROPERTY_NOTIFY != 0) addDescriptor(BluetoothGattDescriptor(CCC, 0))
                if (props and PROPERTY_READ != 0) value = ByteArray(0)
            })
        }
        val w = PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE
        return if (ble0x) listOf(service(0xffe0, 0xffe4 to PROPERTY_NOTIFY), service(0xffe5, 0xffe9 to w))
        else listOf(
            service(0xfff0, 0xfff1 to (PROPERTY_READ or PROPERTY_NOTIFY or w), 0xfff2 to (PROPERTY_READ or w), 0xfff3 to w),
            service(0xfd00, 0xfd01 to w, 0xfd02 to (w or PROPERTY_NOTIFY)))
    }

    /** One connection: sits between the phone's BluetoothGatt and its callback. */
    private inner class Link(private val gatt: BluetoothGatt) : BluetoothGattCallback() {
        private val shadow = Shadow.extract<ShadowBluetoothGatt>(gatt)
        private val phone: BluetoothGattCallback = shadow.gattCallback
        private val enabled = Collections.synchronizedSet(mutableSetOf<UUID>())

        init {
            for (s in services()) {
                shadow.addDiscoverableService(s)
                s.characteristics.filter { it.properties and PROPERTY_NOTIFY != 0 }.forEach { shadow.allowCharacteristicNotification(it) }
            }
            shadow.gattCallback = this
            main.post {
                if (refuse) phone.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED)
                else shadow.notifyConnection(address)
            }
        }

        private fun send(char: UUID, value: ByteArray) {
            if (char !in enabled) return
            val c = gatt.services.firstNotNullOfOrNull { it.getCharacteristic(char) } ?: return
            main.post { if (connected) phone.onCharacteristicChanged(gatt, c, value) }
        }

        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            connected = newState == BluetoothProfile.STATE_CONNECTED
            // the phone's BluetoothManager lists the link among its GATT connections (getConnectionState)
            if (connected) Shadow.extract<org.robolectric.shadows.ShadowBluetoothManager>(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)).addDevice(BluetoothProfile.GATT, newState, g.device)
            phone.onConnectionStateChange(g, status, newState)
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = phone.onServicesDiscovered(g, status)

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = phone.onMtuChanged(g, mtu, status)

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION") val frame = c.value.copyOf()
            log += c.uuid to frame
            phone.onCharacteristicWrite(g, c, status)
            val answer = onWrite?.invoke(c.uuid, frame) ?: when {
                ble0x -> if (frame.firstOrNull() == 0xF9.toByte()) byteArrayOf(0xF9.toByte(), 1, model.toByte()) else null
                frame.size > 2 && frame[0] == 0x33.toByte() && frame[1] == 0x56.toByte() -> batteryFrame()
                else -> null
            }
            if (answer != null) send(if (c.service?.uuid == uuid(0xfd00)) uuid(0xfd02) else notifyChar, answer)
        }

        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            phone.onCharacteristicRead(g, c, batteryFrame(), status)

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            @Suppress("DEPRECATION") val on = !d.value.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
            val char = d.characteristic.uuid
            if (on) enabled += char else enabled -= char
            phone.onDescriptorWrite(g, d, status)
            if (on && char == FFF1) send(FFF1, batteryFrame())
        }
    }
}
