/*
 * Lists three turn states: centred, left and right.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.view.rc

enum class U9RCControlTurnType {
    Center, Left, Right
}
