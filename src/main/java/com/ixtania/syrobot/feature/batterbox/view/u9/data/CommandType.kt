/*
 * Enumerates the nine tilt outcomes that SensorViewModel.onSensorChanged picks from pitch and
 * roll. Each carries a display tip plus one text label per colored channel (red, blue, grey,
 * yellow), and each diagonal move leaves two channels at the middle label.
 */
package com.ixtania.syrobot.feature.batterbox.view.u9.data

enum  class  CommandType (val tips: String, val red: String, val blue: String, val grey: String, val yellow: String)  {
    NONE(tips = "中间", red = "中间", blue = "中间", grey = "中间", yellow = "中间"),
    F(tips = "前", red = "红下", blue = "蓝下", grey = "灰上", yellow = "黄上"),
    B(tips = "后", red = "红上", blue = "蓝上", grey = "灰下", yellow = "黄下"),
    L(tips = "左", red = "红下", blue = "蓝上", grey = "灰下", yellow = "黄上"),
    R(tips = "右", red = "红上", blue = "蓝下", grey = "灰上", yellow = "黄下"),
    LF(tips = "左前", red = "红下", blue = "中间", grey = "中间", yellow = "黄上"),
    LB(tips = "左后", red = "中间", blue = "蓝上", grey = "灰下", yellow = "中间"),
    RF(tips = "右前", red = "中间", blue = "蓝下", grey = "灰上", yellow = "中间"),
    RB(tips = "右后", red = "红上", blue = "中间", grey = "中间", yellow = "黄下")
}
