/*
 * Turns a vertical touch into a value from 0 to max and draws the bar for the current progress.
 * The track is inset by barWidth at both ends so the round thumb, of radius barWidth, stays inside
 * the view. Touch and drawing use the same trackTop and trackBottom, so a drawn thumb lands under
 * the finger that set it. Listeners get the unrounded value, while progress keeps only its whole
 * part.
 */
package com.ixtania.syrobot.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixtania.syrobot.R
import com.ixtania.syrobot.util.common.DisplayUtil

/**
 * A vertical bar, 0 at the bottom and vsb_max_value at the top, filled from the bottom up to a
 * round thumb. Touching moves the thumb; lifting only reports release, the caller decides where
 * the thumb goes.
 */
class VerticalSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val max: Int
    private val barWidth: Float
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var onProgressChange: ((Float) -> Unit)? = null
    private var onRelease: (() -> Unit)? = null

    var progress: Int = 0
        set(value) {
            // The setter runs inside init as well, so max has to be read first.
            field = value.coerceIn(0, max)
            invalidate()
        }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalSeekBar)
        max = typedArray.getInt(R.styleable.VerticalSeekBar_vsb_max_value, 360)
        barWidth = typedArray.getDimension(R.styleable.VerticalSeekBar_vsb_bar_width, DisplayUtil.dp2px(context, 8).toFloat())
        barPaint.color = typedArray.getColor(R.styleable.VerticalSeekBar_vsb_bar_background, Color.LTGRAY)
        progressPaint.color = typedArray.getColor(R.styleable.VerticalSeekBar_vsb_bar_progress, Color.BLUE)
        // With no attribute the thumb starts halfway, 180 of the default 360.
        progress = typedArray.getInt(R.styleable.VerticalSeekBar_vsb_progress, max / 2)
        typedArray.recycle()
    }

    fun setOnProgressChangeListener(listener: (Float) -> Unit) {
        onProgressChange = listener
    }

    fun setOnReleaseListener(listener: () -> Unit) {
        onRelease = listener
    }

    // The track is inset by the thumb radius (one bar width) at both ends.
    private val trackTop get() = barWidth
    private val trackBottom get() = height - barWidth

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val half = barWidth / 2
        // Height 200 and barWidth 20 give a track from 20 to 180; progress 90 of 360 puts the
        // thumb at 180 - 160 * 90 / 360 = 140.
        val thumbY = trackBottom - (trackBottom - trackTop) * progress / max
        canvas.drawRoundRect(centerX - half, trackTop, centerX + half, trackBottom, half, half, barPaint)
        // The fill runs from the thumb down to the track's bottom.
        canvas.drawRoundRect(centerX - half, thumbY, centerX + half, trackBottom, half, half, progressPaint)
        canvas.drawCircle(centerX, thumbY, barWidth, progressPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Stops a scrolling parent from taking the gesture while the finger slides.
                parent?.requestDisallowInterceptTouchEvent(true)
                // The inverse of the drawing formula: on that 20..180 track, y 100 gives 360 * 80
                // / 160 = 180. Touches past either end are clamped to 0 or max.
                val value = (max * (trackBottom - event.y) / (trackBottom - trackTop)).coerceIn(0f, max.toFloat())
                progress = value.toInt()
                onProgressChange?.invoke(value)
            }
            // Release changes nothing here; progress stays put.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onRelease?.invoke()
        }
        return true
    }
}
