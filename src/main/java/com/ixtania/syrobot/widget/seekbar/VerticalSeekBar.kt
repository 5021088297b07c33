/*
 * SeekBar subclass that keeps its host as a VerticalRangeSeekBar, the type whose initSeekBar
 * creates it.
 */
package com.ixtania.syrobot.widget.seekbar

import android.util.AttributeSet
import com.ixtania.syrobot.R

class VerticalSeekBar(
    rangeSeekBar: RangeSeekBar?,
    attrs: AttributeSet?,
    isLeft: Boolean
) : SeekBar(rangeSeekBar!!, attrs, isLeft) {
    var verticalSeekBar: VerticalRangeSeekBar?

    private fun initAttrs(attrs: AttributeSet?) {
        try {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalRangeSeekBar)
            typedArray.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    init {
        this.initAttrs(attrs)
        // The cast and the earlier !! throw unless the host is a non-null VerticalRangeSeekBar.
        this.verticalSeekBar = rangeSeekBar as VerticalRangeSeekBar
    }
}
