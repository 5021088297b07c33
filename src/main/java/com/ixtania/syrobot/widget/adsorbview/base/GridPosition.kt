/*
 * Pairs a grid point with a mutable filled flag, and toString prints both.
 */
package com.ixtania.syrobot.widget.adsorbview.base

import android.graphics.Point

data class GridPosition(val point: Point, var filled: Boolean) {
    override fun toString(): String {
        return "x:" + point.x + ",y:" + point.y + ",isFilled: " + filled
    }
}
