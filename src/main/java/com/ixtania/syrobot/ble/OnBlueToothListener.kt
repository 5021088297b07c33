/*
 * Declares callbacks for connection success or failure, discovered services, a connected device's
 * name and address, and raw characteristic data.
 */
package com.ixtania.syrobot.ble

interface OnBlueToothListener {
        fun onConnectionSuccess()
        fun onConnectionFail()
        fun onCharacteristicChanged(data: ByteArray)
        fun onDeviceConnect(name: String,address:String)
        fun onServicesDiscovered()
}
