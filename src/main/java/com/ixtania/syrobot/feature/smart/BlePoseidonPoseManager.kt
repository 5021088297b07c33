package com.ixtania.syrobot.feature.smart

/**
 * BLE pose link of the Poseidon car.
 *
 * Protocol gap: nothing in the tree defines this link (the car is driven by advertising, see
 * model/SmartBluetooth). SmartActivity only takes the instance, keeps it in
 * SmartViewModel.mSmartBleManager and resets pPoseDataCount;
 * this is that plainest form and sends nothing.
 */
class BlePoseidonPoseManager private constructor() {
    /** SmartActivity sets it to 0 before updateSensor; nothing else uses it. */
    var pPoseDataCount = 0

    companion object {
        private val instance = BlePoseidonPoseManager()

        fun getInstance() = instance
    }
}
