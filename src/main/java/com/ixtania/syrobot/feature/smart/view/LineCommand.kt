/*
 * Names the line-following commands: Force, Left, Right and Stop.
 */
package com.ixtania.syrobot.feature.smart.view

enum class LineCommand {
    Force,
    Left,
    Right,
    Stop
}
