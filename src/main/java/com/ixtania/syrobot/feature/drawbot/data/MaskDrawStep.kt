package com.ixtania.syrobot.feature.drawbot.data

//口罩绘制最小单元
data class MaskDrawStep(val direction: DrawDirection, val unitOrAngle: Int)
