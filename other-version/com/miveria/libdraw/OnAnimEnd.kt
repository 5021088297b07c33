/*
 * Callback interface with one no-argument method, called when an animation ends.
 */
package com.miveria.libdraw

interface OnAnimEnd {
    fun onEnd()
}
