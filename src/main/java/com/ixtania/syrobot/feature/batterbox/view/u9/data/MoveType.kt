package com.ixtania.syrobot.feature.batterbox.view.u9.data

/**
 * Actions outside the direction pad: stop, spin in place, lights.
 */
enum class MoveType {
    Move_Stop,      // 停止
    Move_Round_Left,         // 左自转
    Move_Round_Right,         // 右自转
    Move_Light_ON,         // 开灯
    Move_Light_OFF,        // 关灯

}
