/*
 * Contract for container children: adsorb mode, grid type, and down, move and up-or-cancel touch
 * handlers called in that order.
 */
package com.ixtania.syrobot.widget.adsorbview.base

interface IAutoAdsorbChildView {
    fun isAdsorbing(): Boolean//是否在吸附状态

    fun setAdsorb(isAdsorb: Boolean)//给子View设置此View是否处于吸附状态

    fun getType(): Int//返回此子View的显示类型

    fun setType(type: Int)//设置类型

    fun setDownState(x: Float, y: Float)//设置按下状态

    fun setMoveState(x: Float, y: Float)//设置拖拽状态

    fun setUpOrCancelState()//设置抬起或者取消的状态
}
