/*
 * Turns touches on an image into UP, DOWN or STOP speed commands. Each down or move event picks a
 * direction by which side of a slanted line the finger is on, swaps the image to match and reports
 * it to the single registered listener. Lifting or cancelling the gesture resets the image and
 * reports STOP.
 */
package com.ixtania.syrobot.feature.batterbox.view.claas

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.batterbox.data.claas.SpeedDirection

class ClaasSpeedImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    interface OnSpeedChange {
        fun onSpeedChange(direction: SpeedDirection)
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var onSpeedChange: OnSpeedChange? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                updateImage(event.x, event.y)
            }
            // Lifting the finger or a cancelled gesture resets the image and reports STOP.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setImageResource(R.drawable.claas_speed_up_down)
                onSpeedChange?.onSpeedChange(SpeedDirection.STOP)
            }
        }
        // Returning true for every event keeps the rest of each gesture coming to this view.
        return true
    }

    private fun updateImage(x: Float, y: Float) {
        // Only negative coordinates count as outside, so a finger dragged past the right or bottom
        // edge is still sorted by the line below.
        if (x < 0 || y < 0) {
            setImageResource(R.drawable.claas_speed_up_down)
            onSpeedChange?.onSpeedChange(SpeedDirection.STOP)
        } else {
            // Points below a slanted dividing line count as the lower half
            if (y / height >= x / width * 0.18 + 0.42) {
                setImageResource(R.drawable.claas_speed_up)
                onSpeedChange?.onSpeedChange(SpeedDirection.DOWN)
            } else {
                setImageResource(R.drawable.claas_speed_down)
                onSpeedChange?.onSpeedChange(SpeedDirection.UP)
            }
        }
    }

    fun setOnSpeedChange(onSpeedChange: OnSpeedChange) {
        this.onSpeedChange = onSpeedChange
    }
}
