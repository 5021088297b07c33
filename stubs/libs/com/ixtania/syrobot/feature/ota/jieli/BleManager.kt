// Stand-in for the draw bot's JieLi firmware-update service (not the real SDK): see OtaPresenter.
package com.ixtania.syrobot.feature.ota.jieli

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context

/**
 * Stand-in for the draw bot's firmware-update service (see OtaPresenter). It opens no link of its
 * own: connectBleDevice reports whether the phone holds a GATT connection to that address (the
 * app's BleHelper link), 1 = connected, 0 = not, to every started presenter, on the main thread
 * after the call returns, as a connection result comes.
 */
class BleManager private constructor(context: Context) {
    private val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    val connectionListeners = mutableListOf<(BluetoothDevice, Int) -> Unit>()

    fun connectBleDevice(address: String) {
        val device = bluetoothManager.adapter.getRemoteDevice(address)
        val connected = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED
        android.os.Handler(android.os.Looper.getMainLooper()).post { connectionListeners.toList().forEach { it(device, if (connected) 1 else 0) } }
    }

    companion object {
        private var instance: BleManager? = null

        @Synchronized
        fun getInstance(context: Context): BleManager =
            instance ?: BleManager(context.applicationContext).also { instance = it }
    }
}
