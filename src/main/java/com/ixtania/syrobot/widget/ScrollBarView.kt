/*
 * Draws a horizontal slider whose round knob, one third of the view height in radius, is dragged
 * along a line and reported as a fraction, 0 at the left end and 1 at the right. onLayout sizes
 * the knob and parks it at the left end. Touches move it and notify OnOffsetListener, while
 * setOffsetPercent moves it from code without notifying. updateRoundRect keeps the pill drawn
 * around a pressed knob inside the view, and isBarDown decides in onDraw whether the pill and its
 * arrows appear.
 */
package com.ixtania.syrobot.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixtania.syrobot.util.common.DisplayUtil

class ScrollBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val bgPaint = Paint()
    /**
     * Starting stroke width only; onDraw replaces it with height / 10.
     */
    private val bgPaintWidth: Float = DisplayUtil.dp2px(context, 5).toFloat()
    private val barPaint = Paint()
    private val barInnerPaint = Paint()

    /**
     * Knob centre: y is mid-height and x runs from barRadius to width − barRadius.
     */
    private val barCenterPoint = Point()

    /**
     * One third of the view height, set in onLayout; 0 before the first layout.
     */
    private var barRadius: Int = 0

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw shows the pill and arrows
     * only then.
     */
    private var isBarDown: Boolean = false

    private var offsetListener: OnOffsetListener? = null

    /**
     * Horizontal span of the pill, kept in step with the knob by updateRoundRect.
     */
    private var roundRectLeft = 0F
    private var roundRectRight = 0F


    companion object {
        private const val TAG = "ScrollBarView"
    }


    init {
        bgPaint.strokeWidth = bgPaintWidth
        bgPaint.style = Paint.Style.STROKE
        bgPaint.strokeCap = Paint.Cap.ROUND
        bgPaint.isAntiAlias = true
        bgPaint.color = Color.RED
        barPaint.strokeWidth = 1F
        barPaint.style = Paint.Style.FILL
        barPaint.isAntiAlias = true
        barPaint.color = Color.YELLOW
        barInnerPaint.run {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            color = Color.WHITE

        }
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        barCenterPoint.y = height / 2
        // The knob is reset to the left end only when the height-derived radius changes, so a
        // relayout at the same height keeps its position.
        if (barRadius != height / 3) {
            barCenterPoint.x = height / 3
            barRadius = height / 3

            roundRectLeft = 0F
            roundRectRight = barCenterPoint.x + (barRadius * 3).toFloat()
        }
    }

    /**
     * The pill spans 3 radii either side of the knob but is pinned to the view edge when the knob
     * is within 3 radii of it. Example: height 60 gives radius 20; a knob at x 40 gives a pill
     * from 0 to 100, and one at x 300 in a 600 wide view gives 240 to 360.
     */
    private fun updateRoundRect() {
        if (barCenterPoint.x - barRadius * 1 >= 0 && barCenterPoint.x - barRadius * 3 <= 0) {
            roundRectLeft = 0f
            roundRectRight = barCenterPoint.x + (barRadius * 3).toFloat()
        } else if (width - barCenterPoint.x >= barRadius && width - barCenterPoint.x <= barRadius * 3) {
            roundRectRight = width.toFloat()
            roundRectLeft = barCenterPoint.x - (barRadius * 3).toFloat()
        } else {
            roundRectRight = barCenterPoint.x + (barRadius * 3).toFloat()
            roundRectLeft = barCenterPoint.x - (barRadius * 3).toFloat()
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Stroke widths scale with the height on every frame.
        bgPaint.strokeWidth = height / 10f
        barInnerPaint.strokeWidth = height / 10f

        // 画背景线
        canvas.drawLine(0f + bgPaint.strokeWidth, height / 2f, width - bgPaint.strokeWidth, height / 2f, bgPaint)
        canvas.drawCircle(barCenterPoint.x.toFloat(), barCenterPoint.y.toFloat(), barRadius.toFloat(), barPaint)
        if (isBarDown) {
            canvas.drawRoundRect(roundRectLeft, (barCenterPoint.y - barRadius).toFloat(), roundRectRight, (barCenterPoint.y + barRadius).toFloat(), 50f, 50f, barPaint)
            // Each chevron has its tip 2 radii from the centre and its ends 1 radius in, and is
            // drawn only when its side has 2 radii of room.
            if (barCenterPoint.x >= barRadius * 2) {
            //画拉动滑竿开始后 左右的两个小箭头
                canvas.drawLine((barCenterPoint.x - barRadius * 2).toFloat(), height / 2f, (barCenterPoint.x - barRadius / 1f).toFloat(), height / 2f - barRadius / 2f, barInnerPaint)
                canvas.drawLine((barCenterPoint.x - barRadius * 2).toFloat(), height / 2f, (barCenterPoint.x - barRadius / 1f).toFloat(), height / 2f + barRadius / 2f, barInnerPaint)
            }

            if (width - barCenterPoint.x >= barRadius * 2) {
                canvas.drawLine((barCenterPoint.x + barRadius * 2).toFloat(), height / 2f, (barCenterPoint.x + barRadius / 1f).toFloat(), height / 2f - barRadius / 2f, barInnerPaint)
                canvas.drawLine((barCenterPoint.x + barRadius * 2).toFloat(), height / 2f, (barCenterPoint.x + barRadius / 1f).toFloat(), height / 2f + barRadius / 2f, barInnerPaint)
            }
        }
        // The hollow ring of half the knob radius is drawn in every state, on top of the pill.
        canvas.drawCircle(barCenterPoint.x.toFloat(), barCenterPoint.y.toFloat(), barRadius.toFloat() / 2, barInnerPaint)

    }

    /**
     * A touch anywhere in the view moves the knob to the finger; an x within one radius of either
     * edge snaps it to that end and reports exactly 0 or 1.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isBarDown = true
                if (x <= barRadius) {
                    barCenterPoint.x = barRadius
                    roundRectLeft = 0f
                    roundRectRight = barCenterPoint.x + (barRadius * 3).toFloat()
                    offsetListener?.onOffsetPercent(0F)
                } else if (event.x >= width - barRadius) {
                    barCenterPoint.x = width - barRadius
                    offsetListener?.onOffsetPercent(1F)
                } else {
                    barCenterPoint.x = event.x.toInt()
                    // The fraction measures travel between the two end positions. Example: width
                    // 600, radius 20 and a touch at 310 give (310 − 20) / 560 ≈ 0.518.
                    var attr = ((barCenterPoint.x - barRadius).toFloat() / ((width - barRadius * 2) + 0.0f))
                    offsetListener?.onOffsetPercent(attr)
                }
                updateRoundRect()
                invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                if (x <= barRadius) {
                    barCenterPoint.x = barRadius
                    offsetListener?.onOffsetPercent(0F)
                } else if (event.x >= width - barRadius) {
                    barCenterPoint.x = width - barRadius
                    offsetListener?.onOffsetPercent(1F)
                } else {
                    barCenterPoint.x = event.x.toInt()
                    var attr = ((barCenterPoint.x - barRadius).toFloat() / ((width - barRadius * 2) + 0.0f))
                    offsetListener?.onOffsetPercent(attr)
                }
                updateRoundRect()
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Release hides the pill and arrows but leaves the knob in place and sends no
                // callback.
                isBarDown = false
                invalidate()
            }
        }
        return true
    }

    fun setOnOffsetListener(listener: OnOffsetListener) {
        offsetListener = listener
    }

    /**
     * Inverse of the touch formula, with height / 3 in place of barRadius; it sends no callback
     * and relies on a prior layout for width and radius. Example: width 600, height 60 and 0.5
     * give 20 + 560 × 0.5 = 300.
     */
    fun setOffsetPercent(percent: Float) {
        if (percent == 0F) {
            barCenterPoint.x = barRadius
        } else if (percent == 1F) {
            barCenterPoint.x = width - barRadius
        } else {
            barCenterPoint.x = (height / 3 + (width - barRadius * 2) * percent).toInt()
        }

        updateRoundRect()

        invalidate()
    }


    /**
     * 定义一个微调事件的接口
     */
    interface OnOffsetListener {
        /**
         * Called with the knob fraction on every ACTION_DOWN and ACTION_MOVE.
         */
        fun onOffsetPercent(percent: Float)
    }
}
