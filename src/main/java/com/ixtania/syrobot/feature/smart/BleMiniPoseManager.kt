package com.ixtania.syrobot.feature.smart

/**
 * BLE pose link of the Mini car.
 *
 * Protocol gap: nothing in the tree defines this link (the car is driven by advertising, see
 * model/SmartBluetooth). SmartActivity only takes the instance, keeps it in
 * SmartViewModel.mSmartBleManager and calls reConnect();
 * this is that plainest form and sends nothing.
 */
class BleMiniPoseManager private constructor() {
    /** Would re-open the link to the car; there is no link to open (see above). */
    fun reConnect() {
    }

    companion object {
        private val instance = BleMiniPoseManager()

        fun getInstance() = instance
    }
}
