/*
 * Names the three turn states: Center, Left and Right.
 */
package com.ixtania.syrobot.feature.batterbox.view.u8.view.rc

enum class U8RCControlTurnType {
    Center, Left, Right
}
