package com.ixtania.syrobot.feature.ota.jieli

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The draw bot's update link: a GATT connection of its own to the bot. connectBleDevice tells
 * every started presenter the result on the main thread, 1 when connected (services found), 0 when
 * not or when the link drops; the firmware goes out on that link through IBleOp.
 */
class BleManager private constructor(private val context: Context) : IBleOp {
    val connectionListeners = mutableListOf<(BluetoothDevice, Int) -> Unit>()

    /** The link once connected, with its services found; null before and after. */
    @Volatile
    var connectedGatt: BluetoothGatt? = null
        private set
    private var gatt: BluetoothGatt? = null
    private var mtu = DEFAULT_MTU
    @Volatile
    private var written: CountDownLatch? = null
    private var writeStatus = BluetoothGatt.GATT_FAILURE
    private val main = Handler(Looper.getMainLooper())

    fun connectBleDevice(address: String) {
        connectedGatt?.takeIf { it.device.address == address }?.let { return report(it.device, 1) }
        gatt?.close()
        connectedGatt = null
        mtu = DEFAULT_MTU
        val device = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice(address)
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
    }

    private fun report(device: BluetoothDevice, status: Int) {
        main.post { connectionListeners.toList().forEach { it(device, status) } }
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices()
            } else {
                connectedGatt = null
                report(g.device, 0)
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) connectedGatt = g
            report(g.device, if (status == BluetoothGatt.GATT_SUCCESS) 1 else 0)
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) this@BleManager.mtu = mtu
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            writeStatus = status
            written?.countDown()
        }
    }

    /** The bytes one write carries: the link's MTU less the 3-byte ATT header. */
    override fun getBleMtu(): Int = mtu - 3

    /** Writes the bytes and waits for the bot's answer (call it off the main thread): true when it took them. */
    @Suppress("DEPRECATION")
    override fun writeDataByBle(gatt: BluetoothGatt, serviceUuid: UUID, characteristicUuid: UUID, bytes: ByteArray): Boolean {
        val characteristic = gatt.getService(serviceUuid)?.getCharacteristic(characteristicUuid) ?: return false
        val answer = CountDownLatch(1).also { written = it }
        characteristic.value = bytes
        return gatt.writeCharacteristic(characteristic) &&
            answer.await(WRITE_TIMEOUT_S, TimeUnit.SECONDS) && writeStatus == BluetoothGatt.GATT_SUCCESS
    }

    companion object {
        private const val DEFAULT_MTU = 23
        private const val WRITE_TIMEOUT_S = 3L
        private var instance: BleManager? = null

        @Synchronized
        fun getInstance(context: Context): BleManager =
            instance ?: BleManager(context.applicationContext).also { instance = it }
    }
}
