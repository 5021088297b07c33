/*
 * Ties a device to a needUpdate flag and an optional UpdateBean, which default to false and null.
 */
package com.ixtania.syrobot.feature.batterbox.data

import com.ixtania.syrobot.bean.BleRssiDevice
import com.ixtania.syrobot.bean.UpdateBean

data class OtaResultBean(
    val device: BleRssiDevice,
    val needUpdate: Boolean = false,
    val bean: UpdateBean? = null
)
