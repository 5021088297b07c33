/*
 * Drawing and animation are the same loop: each onDraw paints two arcs half a turn apart plus
 * their shadows, advances the angle and arc length, then invalidates itself for the next frame.
 * start sets isStart and onDraw draws; once stop clears it, onDraw returns before invalidating, so
 * frames stop and the view shows empty. Speed is in degrees per frame, so the turn rate follows
 * the display's frame rate.
 */
package com.ixtania.syrobot.widget.loading

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ixtania.syrobot.R
import com.ixtania.syrobot.util.common.DisplayUtil

/**
 * Two opposite arcs that spin, growing and shrinking, over a shadow offset by shadow_position.
 * Nothing is drawn until start() and after stop().
 */
class RotateLoading @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowPaint: Paint
    private val speed: Int
    private val shadowPosition: Float
    private val arcRect = RectF()
    private val shadowRect = RectF()
    /**
     * Start angle of the first arc; the second starts 180 degrees on.
     */
    private var topDegree = 10f
    private var arc = 10f
    /**
     * True while the arcs are lengthening.
     */
    private var changeBigger = true
    var isStart = false
        private set

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateLoading)
        paint.color = typedArray.getColor(R.styleable.RotateLoading_loading_color, Color.WHITE)
        paint.strokeWidth = typedArray.getDimension(
            R.styleable.RotateLoading_loading_width, DisplayUtil.dp2px(context, 6).toFloat())
        speed = typedArray.getInt(R.styleable.RotateLoading_loading_speed, 10)
        shadowPosition = typedArray.getDimension(
            R.styleable.RotateLoading_shadow_position, DisplayUtil.dp2px(context, 2).toFloat())
        typedArray.recycle()
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        // The copy keeps the stroke width, style and round cap, so the shadow matches the arc
        // shape and differs only in its translucent black colour.
        shadowPaint = Paint(paint)
        shadowPaint.color = Color.argb(70, 0, 0, 0)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val inset = paint.strokeWidth
        // The arc box is cut short by shadowPosition on the right and bottom so the offset shadow
        // box still fits in the view.
        arcRect.set(inset, inset, w - inset - shadowPosition, h - inset - shadowPosition)
        shadowRect.set(arcRect)
        shadowRect.offset(shadowPosition, shadowPosition)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isStart) return
        for (start in floatArrayOf(topDegree, topDegree + 180)) {
            canvas.drawArc(shadowRect, start, arc, false, shadowPaint)
            canvas.drawArc(arcRect, start, arc, false, paint)
        }
        // Wraps at 360 so the angle stays small.
        topDegree = (topDegree + speed) % 360
        // The arcs grow to 160 degrees, then shrink back to 10, 2.5 degrees a frame.
        if (changeBigger) arc += 2.5f else arc -= 2.5f
        // From 10 the arc reaches 160 after 60 frames, flips, and is back at 10 after 60 more.
        if (arc >= 160f || arc <= 10f) changeBigger = !changeBigger
        // Asking for another draw from inside onDraw keeps the animation running.
        invalidate()
    }

    fun start() {
        isStart = true
        // Redraws at once so the first frame starts the loop.
        invalidate()
    }

    fun stop() {
        isStart = false
        // The redraw clears the arcs, since onDraw now returns early.
        invalidate()
    }
}
