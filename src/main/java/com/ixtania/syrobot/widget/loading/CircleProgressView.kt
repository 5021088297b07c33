/*
 * Draws a full ring in normalColor and then an arc in progressColor whose sweep is progress out of
 * max. progress begins at cpvProgress and afterwards changes only through showAnimation, whose
 * updates redraw the view on each frame. The bounding rectangle is set in onSizeChanged and used
 * by every draw.
 */
package com.ixtania.syrobot.widget.loading

import android.animation.ValueAnimator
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
 * A ring in cpvNormalColor with a progress arc in cpvProgressColor that starts at the top and runs
 * clockwise; the arc is full at cpvMax.
 */
class CircleProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val normalColor: Int
    private val progressColor: Int
    private val max: Int
    private var progress: Int
    private val rect = RectF()
    private var animator: ValueAnimator? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView)
        normalColor = typedArray.getColor(R.styleable.CircleProgressView_cpvNormalColor, Color.LTGRAY)
        progressColor = typedArray.getColor(R.styleable.CircleProgressView_cpvProgressColor, Color.BLUE)
        paint.strokeWidth = typedArray.getDimension(
            R.styleable.CircleProgressView_cpvStrokeWidth, DisplayUtil.dp2px(context, 4).toFloat())
        max = typedArray.getInt(R.styleable.CircleProgressView_cpvMax, 100)
        progress = typedArray.getInt(R.styleable.CircleProgressView_cpvProgress, 0)
        typedArray.recycle()
        // Stroke style draws outlines rather than filled wedges, and round caps round off the
        // arc's ends.
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val half = paint.strokeWidth / 2
        // Inset by half the stroke so the stroke's outer edge stays inside the view.
        rect.set(half, half, w - half, h - half)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = normalColor
        // The whole ring forms the background the progress arc is drawn over.
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = progressColor
        // Angle 270 is the top, as Android angles run clockwise from 3 o'clock; progress 25 of 100
        // sweeps 90 degrees, and anything above max draws a full circle.
        canvas.drawArc(rect, 270f, 360f * progress.coerceAtMost(max) / max, false, paint)
    }

    /**
     * Runs the progress from 0 up to progress over duration milliseconds, restarting any running
     * animation.
     */
    fun showAnimation(progress: Int, duration: Int) {
        animator?.cancel()
        // The animation always starts from an empty arc, whatever was shown before.
        animator = ValueAnimator.ofInt(0, progress).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                // The qualifier is needed because the parameter named progress hides the property.
                this@CircleProgressView.progress = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    /**
     * Stops the animation; the arc stays where it was.
     */
    fun endAnimator() {
        // The animator is kept, so a later showAnimation cancels it again harmlessly.
        animator?.cancel()
    }
}
