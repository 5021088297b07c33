/*
 * Callback that receives point lists alongside lists of MaskDrawStep commands.
 */
package com.miveria.libdraw

import android.graphics.PointF

interface OnSavedResult {
    fun onListResult(pointsList: ArrayList<ArrayList<PointF>>, commandsList: ArrayList<ArrayList<MaskDrawStep>>)
}
