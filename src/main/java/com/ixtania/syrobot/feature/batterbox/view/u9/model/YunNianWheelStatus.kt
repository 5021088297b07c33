package com.ixtania.syrobot.feature.batterbox.view.u9.model

/**
 * Lift commands for four wheels, single wheels or one side, plus reset and paired moves where one
 * group rises while the opposite lowers.
 */
enum class YunNianWheelStatus {
    ALL_UP,      // 4 个轮子都升起
    ALL_DOWN,    // 4 个轮子都下降
    ALL_STOP,    // 4 个轮子均停止

    FL_UP,  // 左前上升
    FL_DOWN,// 左前下降
    FL_STOP,// 左前停止
    FR_UP,  // 右前上升
    FR_DOWN,// 右前下降
    FR_STOP,// 右前停止
    BL_UP,  // 左后上升
    BL_DOWN,// 左后下降
    BL_STOP,// 左后停止
    BR_UP,  // 右后上升
    BR_DOWN,// 右后下降
    BR_STOP,// 右后停止

    B__UP,// 向后移动 升起
    B__DOWN,// 向后移动 下降
    B__STOP,// 向后移动 停止
    F__UP,// 向前移动 升起
    F__DOWN,// 向前移动 下降
    F__STOP,// 向前移动 停止
    L__UP,// 向左移动 升起
    L__DOWN,// 向左移动 下降
    L__STOP,// 向左移动 停止
    R__UP,// 向右移动 升起
    R__DOWN,// 向右移动 下降
    R__STOP,// 向右移动 停止

    RESET,// 复位

    L__UP__R__DOWN,// 向左移动 升起, 并且 向右移动 下降
    L__DOWN__R__UP,// 向左移动 下降, 并且 向右移动 升起

    F__UP__B__DOWN,// 向前移动 升起, 并且 向后移动 下降
    F__DOWN__B__UP,// 向前移动 下降, 并且 向后移动 升起

    FL_DOWN_BR_UP,// 左前下降, 并且 右后上升
    FR_UP_BL_DOWN,// 右前上升, 并且 左后下降
    FR_DOWN_BL_UP,// 右前下降, 并且 左后上升
    FL_UP_BR_DOWN, // 左前上升 并且 右后下降


}
