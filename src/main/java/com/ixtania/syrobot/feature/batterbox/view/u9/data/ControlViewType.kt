package com.ixtania.syrobot.feature.batterbox.view.u9.data

/**
 * Chooses button-only control or buttons combined with sensor input.
 */
enum class ControlViewType {
    ByButton,// 遥控
    ByButtonAndSensor  // 遥控 + 传感器
}
