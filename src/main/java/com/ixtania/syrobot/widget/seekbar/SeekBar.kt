/*
 * Reads the thumb's size and drawable from the owning bar's attributes, falling back to 26 dp
 * square and rsb_default_thumb, and renders the thumb image once. RangeSeekBar uses thumbWidth to
 * inset its track, thumbHeight to size itself, and calls draw with the thumb's centre each frame.
 */
package com.ixtania.syrobot.widget.seekbar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import com.ixtania.syrobot.R

/**
 * The thumb of a RangeSeekBar: its size and image come from the bar's rsb_thumb_* attributes.
 */
open class SeekBar(val rangeSeekBar: RangeSeekBar, attrs: AttributeSet?, val isLeft: Boolean) {

    val context: Context get() = rangeSeekBar.context
    val thumbWidth: Int
    val thumbHeight: Int
    private val thumbBitmap: Bitmap

    init {
        // Reads the bar's own styleable, so the thumb attributes go on the RangeSeekBar tag
        // itself.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar)
        thumbWidth = typedArray.getDimension(R.styleable.RangeSeekBar_rsb_thumb_width, Utils.dp2px(context, 26f)).toInt()
        thumbHeight = typedArray.getDimension(R.styleable.RangeSeekBar_rsb_thumb_height, Utils.dp2px(context, 26f)).toInt()
        val thumbDrawableId = typedArray.getResourceId(R.styleable.RangeSeekBar_rsb_thumb_drawable, R.drawable.rsb_default_thumb)
        typedArray.recycle()
        thumbBitmap = Utils.drawableToBitmap(thumbWidth, thumbHeight, context.resources.getDrawable(thumbDrawableId, null))
    }

    /**
     * Draws the thumb centred on (x, y).
     */
    fun draw(canvas: Canvas, x: Float, y: Float) {
        // Offsets by half the size so (x, y) is the centre: a 26 px thumb at x = 100 starts at 87.
        canvas.drawBitmap(thumbBitmap, x - thumbWidth / 2f, y - thumbHeight / 2f, null)
    }
}
