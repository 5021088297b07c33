package com.ixtania.syrobot.feature.smart.model

/**
 * Device lifecycle states; Die is the state where the device is null.
 */
enum class SmartDeviceStatus{
    Init,           //正在显示镭眼 正常可操控状态
    Paring,         //正在配对
    Commanding,         //正在指挥一个小车
    ReParing,       //重新配对
    Die,            //设备null状态
}
