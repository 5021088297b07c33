/*
 * Lazily builds one shared helper and queues a power-module command for the first device at the
 * front of its list.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.model

import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.feature.batterbox.data.BatteryBoxCommand
import com.ixtania.syrobot.feature.batterbox.model.base.DoubleBoxBleHelper
import kotlin.concurrent.withLock

class U8BleHelper : DoubleBoxBleHelper() {
    companion object {
        const val TAG = "JcbpBleHelper"
        private var instance: U8BleHelper? = null

        @Synchronized
        fun get(): U8BleHelper {
            if (instance == null) {
                instance = U8BleHelper()
            }
            return instance!!
        }
    }

    override fun destroy() {
        super.destroy()
        // Clearing it lets the next get() build a fresh helper.
        instance = null
    }

    fun addFirstDeviceCommand(release: Boolean = false, speedA: Int, speedB: Int, speedC: Int, speedD: Int) {
        // Skipped when the first device is offline; the list is edited under the lock.
        if (isFirstDeviceOnline) lock.withLock {

            if (release) {
                commandFirstList.clear()
            }
            // Index 0 puts it ahead of queued commands; release drops them first.
            commandFirstList.add(
                0,
                BatteryBoxCommand(
                    bleFirstDevice!!,
                    CodeHelper.get().setAllPowerModule(speedA, speedB, speedC, speedD)
                )
            )
        }
    }

}
