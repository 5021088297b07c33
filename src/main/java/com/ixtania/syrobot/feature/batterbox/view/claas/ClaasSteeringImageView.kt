/*
 * Turns a circular drag on an image into a steering value. Each down or move event rotates the
 * touch point about the view centre by the current rotation, converts it to an angle, clamps 45
 * minus that angle to the range -40 to 40 degrees, rotates the view by the result and reports
 * rotation divided by 40, so the listener gets a value from -1 to 1. Lifting or cancelling the
 * gesture sets the rotation back to 0 and reports 0.
 */
package com.ixtania.syrobot.feature.batterbox.view.claas

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class ClaasSteeringImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    interface OnRotationChange {
        fun onRotation(percent: Float)
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var onRotationChange: OnRotationChange? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val degreePointF = unrotatePoint(PointF(event.x, event.y))
                val degrees = calcDegreesByPointF(degreePointF)
                rotateImageByDegrees(degrees)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                resetImageRotation()
            }
        }
        return true
    }

    private fun calcDegreesByPointF(p: PointF): Float {
        val centerHeight = height / 2f
        val centerWidth = width / 2f

        val r = atan2(p.y - centerHeight, p.x - centerWidth)
        // atan2 works with y growing downward, so the result is negated to count angles
        // counterclockwise: a point straight above the centre gives 90 and a point to the right
        // gives 0.
        val degrees = (-1 * Math.toDegrees(r.toDouble())).toFloat()
        return degrees
    }

    private fun rotateImageByDegrees(degrees: Float) {
        // Example: a point up and to the right at 45 degrees gives 0, straight up gives -45
        // clamped to -40, and straight right gives 45 clamped to 40.
        var rotate = 45 - degrees
        if (rotate < -40) {
            rotate = -40f
        } else if (rotate > 40) {
            rotate = 40f
        }
        setRotation(rotate)
        // rotation is read back after setRotation, so the reported value is the clamped angle over
        // 40.
        onRotationChange?.onRotation(rotation / 40)
    }

    private fun resetImageRotation() {
        rotation = 0f
        onRotationChange?.onRotation(0f)
    }

    // Maps a touch point back into the view's unrotated coordinate space
    private fun unrotatePoint(p: PointF): PointF {
        val centerHeight = height / 2f
        val centerWidth = width / 2f

        val angle = Math.toRadians(rotation.toDouble())

        val cos = cos(angle)
        val sin = sin(angle)

        // Rotates the offset from the centre by the current angle, then adds the centre back.
        val deposeX = (p.x - centerWidth) * cos - (p.y - centerHeight) * sin + centerWidth

        val deposeY = (p.x - centerWidth) * sin + (p.y - centerHeight) * cos + centerHeight

        return PointF(deposeX.toFloat(), deposeY.toFloat())
    }

    fun setOnRotationChange(onRotationChange: OnRotationChange) {
        this.onRotationChange = onRotationChange
    }
}
