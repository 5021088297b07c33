package com.ixtania.syrobot.util.common

import android.content.Context
import android.graphics.drawable.Drawable

object ResUtil {

    /**
     * The drawable a theme attribute (e.g. android.R.attr.selectableItemBackground) points at.
     */
    fun getAttrDrawable(context: Context, attr: Int): Drawable? {
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        val drawable = array.getDrawable(0)
        array.recycle()
        return drawable
    }
}
