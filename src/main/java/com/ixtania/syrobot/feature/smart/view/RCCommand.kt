package com.ixtania.syrobot.feature.smart.view

enum class RCCommand {
    STOP,   //停止
    NO_FB,  //不前进也不后退
    FRONT,  //向前
    BACK,   //向后
    NO_TURN,    //不是转向
    LEFT,   //左转
    RIGHT,  //右转
}
