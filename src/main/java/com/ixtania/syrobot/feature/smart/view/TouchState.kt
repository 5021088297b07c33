package com.ixtania.syrobot.feature.smart.view

/**
 * A press ends in either UP or CANCEL, kept as separate states.
 */
enum class TouchState {
    // 初始化
    INIT,

    // 按下
    DOWN,

    // 抬起
    UP,

    // 取消
    CANCEL
}
