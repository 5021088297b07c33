/*
 * Callback interface with one method, invoked when an animation has finished.
 */
package com.ixtania.syrobot.feature.drawbot.view

interface OnAnimEnd {
    fun onEnd()
}
