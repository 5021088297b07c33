/*
 * Builds all-power-module commands for the two BLE devices of a battery box and queues them per
 * device under the inherited lock, through a lazily created singleton. Each add method does
 * nothing when its device is null.
 */
package com.ixtania.syrobot.feature.batterbox.model.claas

import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.feature.batterbox.data.BatteryBoxCommand
import com.ixtania.syrobot.feature.batterbox.data.BatteryBoxSpeed
import com.ixtania.syrobot.feature.batterbox.model.base.DoubleBoxBleHelper
import kotlin.concurrent.withLock

class ClaasBleHelper : DoubleBoxBleHelper() {

    companion object {
        //logcat过滤的标识
        const val TAG = "JcbpBleHelper"
        private var instance: ClaasBleHelper? = null //单例模式
        /**
         * Not synchronized itself, so callers should go through get(), which holds the companion
         * lock.
         */
        private fun getInstance(): ClaasBleHelper {
            if (instance == null) {
                instance = ClaasBleHelper()
            }
            return instance!!
        }

        @Synchronized
        fun get(): ClaasBleHelper {
            return getInstance()
        }
    }

    override fun destroy() {
        super.destroy()
        // Clearing the instance after base cleanup makes the next get() create a fresh helper.
        instance = null
    }

    fun addSecondDeviceCommand(speedA: Int, speedB: Int, speedC: Int, speedD: Int) {
        bleSecondDevice?.let { lock.withLock {
            // Index 0 puts this command ahead of any already queued for the second device.
            commandSecondList.add(
                0, BatteryBoxCommand(
                    it,
                    CodeHelper.get().setAllPowerModule(speedA, speedB, speedC, speedD)
                )
            )
        } }

    }

    fun addFirstDeviceCommand(batteryBoxSpeed: BatteryBoxSpeed) {
        // The four speeds are passed in the order A, B, C, D.
        bleFirstDevice?.let { lock.withLock {
            commandFirstList.add(
                0, BatteryBoxCommand(
                    it,
                    CodeHelper.get()
                        .setAllPowerModule(
                            batteryBoxSpeed.speedA,
                            batteryBoxSpeed.speedB,
                            batteryBoxSpeed.speedC,
                            batteryBoxSpeed.speedD
                        )
                )
            )
        } }

    }


}
