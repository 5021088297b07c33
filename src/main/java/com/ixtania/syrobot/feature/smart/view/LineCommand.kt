package com.ixtania.syrobot.feature.smart.view

private enum class LineCommand {
    Force,
    Left,
    Right,
    Stop
}
