package com.ixtania.syrobot.feature.smart

/**
 * The "smart_type" extra SmartAllActivity passes: 1 large (Poseidon), 2 medium (Tethys);
 * anything else is the mini car.
 */
object SmartConfig {
    const val SMART_TYPE_POSEIDON = 1
    const val SMART_TYPE_TETHYS = 2
}
