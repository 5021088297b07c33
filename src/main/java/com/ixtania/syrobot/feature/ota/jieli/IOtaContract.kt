package com.ixtania.syrobot.feature.ota.jieli

import android.bluetooth.BluetoothDevice

/**
 * The draw bot's firmware update (see OtaPresenter): the view and presenter sides
 * OtaUpdateDrawDialog uses.
 */
interface IOtaContract {

    interface IOtaView {
        fun isViewShow(): Boolean

        /** status 1 = connected. */
        fun onConnection(bluetoothDevice: BluetoothDevice?, status: Int)
        fun onMandatoryUpgrade()
        fun onOTAStart()
        fun onOTAReconnect(btAddr: String?)

        /** type 0: the transfer, 0-100; type 1: its end, once the device took the last piece, 0-100. */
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
