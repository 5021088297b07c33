/*
 * Shared dp conversion and drawable rendering used when the seek bar and its thumb are built.
 */
package com.ixtania.syrobot.widget.seekbar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

object Utils {
    fun dp2px(context: Context, dpValue: Float): Float {
        // Multiplies by screen density: 26 dp at density 3.0 gives 78 px.
        return dpValue * context.resources.displayMetrics.density
    }

    /**
     * Draws the drawable stretched over a new bitmap of the given size.
     */
    fun drawableToBitmap(width: Int, height: Int, drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
