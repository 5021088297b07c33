package com.ixtania.syrobot.widget.adsorbview.base

/**
 * These integers are the values children return from getType and set through dv_type.
 */
enum class AutoAdsorbChildViewType(val type: Int) {
    ONE_ONE(0),//占用1个单位格子
    ONE_TWO(1),//占用1个长单位
    TWO_ONE(2),//占用1个宽单位
    TWO_TWO(3)//占用1个长宽单位
}
