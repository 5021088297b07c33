/*
 * Callback that receives saved point lists and their matching draw-step command lists.
 */
package com.ixtania.syrobot.feature.drawbot.view

import android.graphics.PointF
import com.ixtania.syrobot.feature.drawbot.data.MaskDrawStep

interface OnSavedResult {
    fun onListResult(
        pointsList: ArrayList<ArrayList<PointF>>,
        commandsList: ArrayList<ArrayList<MaskDrawStep>>
    )
}
