package com.ixtania.syrobot.feature.smart

/**
 * BLE pose link of the Tethys car.
 *
 * Protocol gap: nothing in the tree defines this link (the car is driven by advertising, see
 * model/SmartBluetooth). SmartActivity only takes the instance, keeps it in
 * SmartViewModel.mSmartBleManager and calls reConnect();
 * this is that plainest form and sends nothing.
 */
class BleTethysPoseManager private constructor() {
    /** Would re-open the link to the car; there is no link to open (see above). */
    fun reConnect() {
    }

    companion object {
        private val instance = BleTethysPoseManager()

        fun getInstance() = instance
    }
}
