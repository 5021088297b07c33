package com.ixtania.syrobot.widget.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixtania.syrobot.R

/**
 * A horizontal bar with one thumb that springs back to the middle of min..max when released,
 * unless the bar is locked. Without rsb_min/rsb_max the range is -100..100, so the middle is 0.
 */
open class RangeSeekBar @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val min: Float
    private val max: Float
    private val progressHeight: Int
    private var progress: Float
    private var locked = false
    private var listener: OnProgressChangeListener? = null
    private lateinit var mSeekBar: SeekBar
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lineLeft = 0f
    private var lineRight = 0f
    private var lineCenterY = 0f

    init {
        val typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar)
        min = typedArray.getFloat(R.styleable.RangeSeekBar_rsb_min, -100f)
        max = typedArray.getFloat(R.styleable.RangeSeekBar_rsb_max, 100f)
        progressHeight = typedArray.getDimension(R.styleable.RangeSeekBar_rsb_progress_height, Utils.dp2px(getContext(), 2f)).toInt()
        typedArray.recycle()
        progress = (min + max) / 2
        paint.color = Color.LTGRAY
        setSeekBar(SeekBar(this, attrs, true))
    }

    open fun getSeekBar(): SeekBar = mSeekBar

    fun setSeekBar(seekBar: SeekBar) {
        mSeekBar = seekBar
    }

    fun getProgressHeight() = progressHeight

    /**
     * The space above the track that leaves room for the thumb.
     */
    fun getProgressTop() = ((mSeekBar.thumbHeight - progressHeight) / 2).coerceAtLeast(0)

    fun setOnProgressChangeListener(listener: OnProgressChangeListener) {
        this.listener = listener
    }

    /**
     * A locked bar keeps its thumb where the finger left it. Unlocking returns it to the middle
     * and reports onRelease.
     */
    fun setLocked(locked: Boolean) {
        this.locked = locked
        if (!locked) release()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            MeasureSpec.getSize(heightMeasureSpec)
        } else {
            2 * getProgressTop() + progressHeight
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    // The track runs along w, inset by half a thumb at each end, centred across h.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        lineLeft = mSeekBar.thumbWidth / 2f
        lineRight = w - mSeekBar.thumbWidth / 2f
        lineCenterY = h / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = progressHeight / 2f
        canvas.drawRoundRect(lineLeft, lineCenterY - half, lineRight, lineCenterY + half, half, half, paint)
        val thumbX = lineLeft + (lineRight - lineLeft) * (progress - min) / (max - min)
        mSeekBar.draw(canvas, thumbX, lineCenterY)
    }

    /**
     * Position along the track; subclasses that draw rotated map the touch back here.
     */
    protected open fun getEventX(event: MotionEvent): Float = event.x

    protected open fun getEventY(event: MotionEvent): Float = event.y

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                val fraction = ((getEventX(event) - lineLeft) / (lineRight - lineLeft)).coerceIn(0f, 1f)
                progress = min + (max - min) * fraction
                invalidate()
                listener?.onProgress(progress)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (!locked) release()
        }
        return true
    }

    private fun release() {
        progress = (min + max) / 2
        invalidate()
        listener?.onRelease()
    }
}
