package com.ixtania.syrobot.feature.ota.jieli

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.ixtania.syrobot.data.CHARACTERISTIC_UUID_OTA_WRITE
import com.ixtania.syrobot.data.SERVICE_UUID_COMMUNICATION
import com.jieli.jl_bt_ota.FirmwareSender
import java.util.UUID

/**
 * The draw bot's firmware update for its view (OtaUpdateDrawDialog): once started, BleManager's
 * connection results reach the view; startOTA hands the file to the JieLi library, which writes it
 * through BleManager (IBleOp) on the bot's update characteristic, and its reports reach the view.
 */
class OtaPresenter(private val view: IOtaContract.IOtaView, context: Context) : IOtaContract.IOtaPresenter {
    private val bleManager = BleManager.getInstance(context)
    private val onConnection: (BluetoothDevice, Int) -> Unit = { device, status -> view.onConnection(device, status) }
    private val sender = FirmwareSender(object : FirmwareSender.Link {
        override fun getMtu() = bleManager.getBleMtu()

        override fun write(piece: ByteArray) =
            bleManager.connectedGatt?.let { bleManager.writeDataByBle(it, SERVICE, CHARACTERISTIC, piece) } ?: false
    })

    override fun start() {
        bleManager.connectionListeners.add(onConnection)
    }

    override fun startOTA(filePath: String) {
        sender.start(filePath, object : FirmwareSender.Callback {
            override fun onStart() = view.onOTAStart()
            override fun onProgress(type: Int, progress: Float) = view.onOTAProgress(type, progress)
            override fun onStop() = view.onOTAStop()
            override fun onError(code: Int, message: String) = view.onOTAError(code, message)
        })
    }

    override fun reconnectDev(addr: String?) {
        addr?.let { bleManager.connectBleDevice(it) }
    }

    override fun destroy() {
        bleManager.connectionListeners.remove(onConnection)
    }

    companion object {
        /** The bot's fff0 service and its update characteristic fff3. */
        private val SERVICE: UUID = UUID.fromString(SERVICE_UUID_COMMUNICATION)
        private val CHARACTERISTIC: UUID = UUID.fromString(CHARACTERISTIC_UUID_OTA_WRITE)
    }
}
