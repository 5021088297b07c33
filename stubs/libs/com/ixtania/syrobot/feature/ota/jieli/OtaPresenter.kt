// Stand-in for the draw bot's JieLi firmware-update service (not the real SDK): see OtaPresenter.
package com.ixtania.syrobot.feature.ota.jieli

import android.bluetooth.BluetoothDevice
import android.content.Context

/**
 * Stand-in for the draw bot's firmware-update service, which this build does not contain: no
 * transfer protocol for that device is defined anywhere in the project. It passes connection
 * reports from BleManager to the view; startOTA sends nothing to the device: it reports
 * onOTAStart, then onOTAError with ERROR_NO_TRANSFER, then onOTAStop, so the dialog closes and the
 * firmware on the device stays as it was.
 */
class OtaPresenter(private val view: IOtaContract.IOtaView, context: Context) : IOtaContract.IOtaPresenter {
    private val bleManager = BleManager.getInstance(context)
    private val onConnection: (BluetoothDevice, Int) -> Unit = { device, status -> view.onConnection(device, status) }

    override fun start() {
        bleManager.connectionListeners.add(onConnection)
    }

    override fun startOTA(filePath: String) {
        view.onOTAStart()
        view.onOTAError(ERROR_NO_TRANSFER, "firmware transfer for this device is not available in this build")
        view.onOTAStop()
    }

    override fun reconnectDev(addr: String?) {
        addr?.let { bleManager.connectBleDevice(it) }
    }

    override fun destroy() {
        bleManager.connectionListeners.remove(onConnection)
    }

    companion object {
        const val ERROR_NO_TRANSFER = -1
    }
}
