// Stand-in for the draw bot's JieLi firmware-update service (not the real SDK): see OtaPresenter.
package com.ixtania.syrobot.feature.ota.jieli

import android.bluetooth.BluetoothDevice

/**
 * Stand-in for the draw bot's firmware-update service contract (see OtaPresenter): the view and
 * presenter sides OtaUpdateDrawDialog uses.
 */
interface IOtaContract {

    interface IOtaView {
        fun isViewShow(): Boolean

        /** status 1 = connected. */
        fun onConnection(bluetoothDevice: BluetoothDevice?, status: Int)
        fun onMandatoryUpgrade()
        fun onOTAStart()
        fun onOTAReconnect(btAddr: String?)

        /** type 0: transfer, 0-100; any other type: the device's check after it, 0-100. */
        fun onOTAProgress(type: Int, progress: Float)
        fun onOTAStop()
        fun onOTACancel()
        fun onOTAError(errorCode: Int, msg: String)
        fun setPresenter(presenter: IOtaPresenter)
    }

    interface IOtaPresenter {
        fun start()
        fun startOTA(filePath: String)
        fun reconnectDev(addr: String?)
        fun destroy()
    }
}
