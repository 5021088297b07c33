/*
 * Enumerates four speed-change states: none, up, down, and both up and down.
 */
package com.ixtania.syrobot.feature.smart.model

enum class SpeedChangeStatus {
    None,
    Up,
    Down,
    UpDown;

}
