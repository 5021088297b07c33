/*
 * Extends DoubleBoxBleHelper with per-device command builders for the two battery boxes, reached
 * through one lazily created instance. Each add call turns four channel values into a
 * BatteryBoxCommand via CodeHelper.setAllPowerModule and inserts it at the front of that device's
 * list while holding the shared lock. The lists, the lock and the device fields come from the base
 * class.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.model

import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.ble.CodeHelper
import com.ixtania.syrobot.feature.batterbox.data.BatteryBoxCommand
import com.ixtania.syrobot.feature.batterbox.model.base.DoubleBoxBleHelper
import kotlin.concurrent.withLock

class U9BleHelper : DoubleBoxBleHelper() {

    /**
     * Nulling instance makes the next get() build a fresh helper.
     */
    override fun destroy() {
        super.destroy()
        instance = null
    }

    fun addFirstDeviceCommand(
        release: Boolean = false,
        speedA: Int,
        speedB: Int,
        speedC: Int,
        speedD: Int
    ) {
        // Nothing is queued while the device is offline, so such commands are dropped rather than
        // held; release true empties the list first.
        if (isFirstDeviceOnline) lock.withLock {
            if (release) {
                commandFirstList.clear()
            }
            commandFirstList.add(
                0, BatteryBoxCommand(
                    bleFirstDevice!!, CodeHelper.get()
                        .setAllPowerModule(speedA, speedB, speedC, speedD)
                )
            )
        }
    }


    fun addSecondDeviceCommand(
        release: Boolean = false,
        speedA: Int,
        speedB: Int,
        speedC: Int,
        speedD: Int
    ) {
        if (isSecondDeviceOnline) lock.withLock {
            if (release) {
                commandSecondList.clear()
            }
            commandSecondList.add(
                0, BatteryBoxCommand(
                    bleSecondDevice!!, CodeHelper.get()
                        .setAllPowerModule(speedA, speedB, speedC, speedD)
                )
            )

            // 全部为 128 时只保留这一条指令
            if (speedA == 128 && speedB == 128 && speedC == 128 && speedD == 128) {
                // An all-128 command replaces everything queued for the second device, leaving a
                // one-entry list; the first device's list is not collapsed this way.
                commandSecondList.clear()
                commandSecondList.add(
                    BatteryBoxCommand(
                        bleSecondDevice!!, CodeHelper.get()
                            .setAllPowerModule(speedA, speedB, speedC, speedD)
                    )
                )
            }
        }
    }



    companion object {
        private var instance: U9BleHelper? = null

        @Synchronized
        fun get(): U9BleHelper {
            if (instance == null) {
                instance = U9BleHelper()
            }
            return instance!!
        }

        const val TAG = "JcbpBleHelper"
    }
}
