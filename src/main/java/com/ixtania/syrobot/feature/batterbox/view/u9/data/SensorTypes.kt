package com.ixtania.syrobot.feature.batterbox.view.u9.data

// 定义一个 Map 来存储编号到传感器名称的映射
val SensorTypes = mapOf(
    1 to "加速度传感器",
    2 to "磁场传感器",
    4 to "陀螺仪传感器",
    11 to "旋转矢量传感器",
    17 to "显著动作传感器"
)
