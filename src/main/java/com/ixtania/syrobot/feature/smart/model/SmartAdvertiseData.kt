package com.ixtania.syrobot.feature.smart.model

import android.bluetooth.le.AdvertiseData

/**
 * Bundles an advertise payload with the drive flags it carries; changed marks data that differs
 * from the last send.
 */
data class SmartAdvertiseData(
    val advertiseData: AdvertiseData,
    val changed: Boolean,             //控制一次不变数据只发一次
    val isPairing:Boolean,            //配对发送广告
    val turnStart:Boolean,                   //运动时转方向
    val turnDirection : Boolean,       //取值 false  方向-   ； true 方向+                    
    val speed : Int,                   //取值 前进或后退的 的速度
    val forward : Boolean,             //取值 false 向前     ；true 向后 
)
