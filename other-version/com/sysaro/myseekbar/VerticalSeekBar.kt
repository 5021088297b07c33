/*
 * A SeekBar that, during construction, reads and then recycles the VerticalRangeSeekBar styled
 * attributes without keeping any value, and then stores its owner as verticalSeekBar.
 */
package com.sysaro.myseekbar

import android.util.AttributeSet

/**
 * The owner must be non-null and a VerticalRangeSeekBar, or construction throws.
 */
class VerticalSeekBar(
  verticalRangeSeekBar: RangeSeekBar?, attrs: AttributeSet?, isLeft: Boolean
) :
  SeekBar(verticalRangeSeekBar!!, attrs, isLeft)
{
  var verticalSeekBar: VerticalRangeSeekBar? = null

  init {
    initAttrs(attrs)
    this.verticalSeekBar = verticalRangeSeekBar as VerticalRangeSeekBar
  }

  private fun initAttrs(attrs: AttributeSet?) {
    // Any exception from reading the attributes is printed and swallowed, so construction goes on.
    try {
      val ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalRangeSeekBar)
      ta.recycle()
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }
}
