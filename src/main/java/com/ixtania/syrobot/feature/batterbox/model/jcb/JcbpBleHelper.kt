/*
 * Queues motor speed commands for two battery-box devices, using a single lazily created helper
 * built on DoubleBoxBleHelper. Each add method builds a command with CodeHelper.setAllPowerModule
 * from four speed values. It then inserts the command at the head of that device's list, under the
 * shared lock. Any caller holding the same instance sees one command state, and destroy() lets the
 * next get() start over.
 */
package com.ixtania.syrobot.feature.batterbox.model.jcb

import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.feature.batterbox.data.BatteryBoxCommand
import com.ixtania.syrobot.feature.batterbox.model.base.DoubleBoxBleHelper
import kotlin.concurrent.withLock

class JcbpBleHelper private constructor() : DoubleBoxBleHelper() {

    companion object {
        const val TAG: String = "JcbpBleHelper"

        @Synchronized
        fun get(): JcbpBleHelper {
            // Synchronized so that two threads calling get() for the first time cannot each create
            // and store their own instance.
            return instance ?: JcbpBleHelper().also { instance = it }
        }

        private var instance: JcbpBleHelper? = null
    }

    override fun destroy() {
        super.destroy()
        // Dropping the reference after teardown makes the next get() build a fresh helper instead
        // of returning a destroyed one.
        instance = null
    }

    /**
     * 添加第一个设备指令
     */
    fun addFirstDeviceCommand(release: Boolean = false, speedA: Int, speedC: Int) {
        // When the first device is offline, the call does nothing and the command is lost rather
        // than queued for later.
        if (isFirstDeviceOnline) lock.withLock {
            if (release) {
                // 立即发送当前行为
                commandFirstList.clear()
            }
            // Index 0 puts the newest command at the head of the list. The second and fourth
            // channels are fixed at 128, the value a 0 percent input maps to in the view model.
            commandFirstList.add(
                0,
                BatteryBoxCommand(
                    bleFirstDevice!!, CodeHelper.get().setAllPowerModule(
                        speedA, 128, speedC, 128
                    )
                )
            )
        }
    }

    /**
     * 添加第二个设备指令
     */
    fun addSecondDeviceCommand(
        release: Boolean = false,
        speedA: Int,
        speedB: Int,
        speedC: Int,
        speedD: Int
    ) {
        if (isSecondDeviceOnline) lock.withLock {
            if (release) {
                // 立即发送当前行为
                commandSecondList.clear()
            }
            commandSecondList.add(
                0,
                BatteryBoxCommand(
                    bleSecondDevice!!, CodeHelper.get().setAllPowerModule(
                        speedA, speedB, speedC, speedD
                    )
                )
            )
            // When all four speeds are 128, the list is replaced by this single command, so every
            // earlier pending command is discarded.
            if (speedA == 128 && speedB == 128 && speedC == 128 && speedD == 128) {
                commandSecondList.clear()
                commandSecondList.add(
                    BatteryBoxCommand(
                        bleSecondDevice!!,
                        CodeHelper.get().setAllPowerModule(speedA, speedB, speedC, speedD)
                    )
                )
            }
        }
    }

}
